/*
 * Declares a single static native method taking an int array and an int.
 */
package com.sap.jvm.impl.testing;

public class GCTestNatives {

    public static native void nativePrimitiveArrayCritical(int[] array, int i);
}
