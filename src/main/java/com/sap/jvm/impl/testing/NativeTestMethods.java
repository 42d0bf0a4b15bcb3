/*
 * Declares natives that take a value of each primitive type, or an Object, and return the same
 * type, in both static and instance forms. It also declares natives that take a Runnable or a
 * depth.
 */
package com.sap.jvm.impl.testing;

public class NativeTestMethods {

    /**
     * Built from the class literal, so it follows any rename or move of the class.
     */
    public static final String NAME = NativeTestMethods.class.getName();

    public static native void runFromNative(Runnable method);

    public static native void nativeRecursive(int depth);

    public static native void nativeRecursiveAndWait(int depth, int waitMillis);

    public static native boolean staticReturningBoolean(boolean b);

    public static native byte staticReturningByte(byte b);

    public static native short staticReturningShort(short s);

    public static native char staticReturningChar(char c);

    public static native int staticReturningInt(int i);

    public static native long staticReturningLong(long l);

    public static native float staticReturningFloat(float f);

    public static native double staticReturningDouble(double d);

    public static native Object staticReturningObject(Object o);

    /**
     * Instance variants need a NativeTestMethods receiver; the class has only the implicit
     * no-argument constructor.
     */
    public native boolean returningBoolean(boolean b);

    public native byte returningByte(byte b);

    public native short returningShort(short s);

    public native char returningChar(char c);

    public native int returningInt(int i);

    public native long returningLong(long l);

    public native float returningFloat(float f);

    public native double returningDouble(double d);

    public native Object returningObject(Object o);
}
