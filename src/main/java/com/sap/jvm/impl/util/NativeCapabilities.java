/*
 * Declares static natives that return raw byte arrays and one boolean, leaving any decoding to
 * callers.
 */
package com.sap.jvm.impl.util;

import com.sap.jvm.impl.WithSAPJVMAddons;

public final class NativeCapabilities extends WithSAPJVMAddons {

    public static native byte[] getCapabilities0();

    public static native boolean isPretendingGenericVM0();

    public static native byte[] getVMOptions0();
}
