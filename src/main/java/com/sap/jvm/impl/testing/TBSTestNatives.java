/*
 * Declares static natives; throwException declares a checked Exception, so Java callers must catch
 * or propagate it.
 */
package com.sap.jvm.impl.testing;

import com.sap.jvm.impl.WithSAPJVMAddons;

public final class TBSTestNatives extends WithSAPJVMAddons {

    public static native void burnTime(int n);

    public static native void sleepPeriods(int n, int m, int o);

    public static native Object returnObject(Object ret, int test);

    public static native void throwException(int test) throws Exception;

}
