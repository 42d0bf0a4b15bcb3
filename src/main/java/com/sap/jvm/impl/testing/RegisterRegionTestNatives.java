/*
 * Declares static natives that each take a prefix String and return a String; two of them also
 * take a raw long address or an object.
 */
package com.sap.jvm.impl.testing;

public class RegisterRegionTestNatives {

    public static native String getTextForAddress(String prefix, long address);

    public static native String getTextForObject(String prefix, Object o);

    public static native String getTextForLocalRef(String prefix);

    public static native String getTextForGlobalRef(String prefix);

    public static native String getTextForWeakGlobalRef(String prefix);

    public static native String getTextForStackRef(String prefix);
}
