/*
 * Declares static JNI entry points whose bodies are in native code, so the Java side fixes only
 * the signatures. Every method takes a target object first. The nativeAccess methods take only
 * that object. The nativeModify methods also take one value whose Java type is set by the suffix
 * letter; an A suffix means an array of that type. A W infix gives a parallel set with identical
 * signatures. If no loaded library provides an implementation, a call throws UnsatisfiedLinkError.
 */
package com.sap.jvm.impl.testing;

import com.sap.jvm.impl.WithSAPJVMAddons;

/**
 * Final, and every member is static, so the class is used only through these static natives.
 */
public final class DebuggingNatives extends WithSAPJVMAddons {

    /**
     * Single-value readers. The suffix letters Z, B, C, S, I, L, F, D and O match the nativeModify
     * methods below, where they pair with boolean, byte, char, short, int, long, float, double and
     * Object.
     */
    public static native void nativeAccessZ(Object O);

    public static native void nativeAccessB(Object O);

    public static native void nativeAccessC(Object O);

    public static native void nativeAccessS(Object O);

    public static native void nativeAccessI(Object O);

    public static native void nativeAccessL(Object O);

    public static native void nativeAccessF(Object O);

    public static native void nativeAccessD(Object O);

    public static native void nativeAccessO(Object O);

    /**
     * Array readers; the target is still declared only as Object, so the compiler does not check
     * that an array is passed.
     */
    public static native void nativeAccessZA(Object O);

    public static native void nativeAccessBA(Object O);

    public static native void nativeAccessCA(Object O);

    public static native void nativeAccessSA(Object O);

    public static native void nativeAccessIA(Object O);

    public static native void nativeAccessLA(Object O);

    public static native void nativeAccessFA(Object O);

    public static native void nativeAccessDA(Object O);

    public static native void nativeAccessOA(Object O);

    /**
     * W readers have exactly the same signatures as the unprefixed ones, so any difference lies in
     * native code.
     */
    public static native void nativeAccessWZ(Object O);

    public static native void nativeAccessWB(Object O);

    public static native void nativeAccessWC(Object O);

    public static native void nativeAccessWS(Object O);

    public static native void nativeAccessWI(Object O);

    public static native void nativeAccessWL(Object O);

    public static native void nativeAccessWF(Object O);

    public static native void nativeAccessWD(Object O);

    public static native void nativeAccessWO(Object O);

    /**
     * W array readers, again identical in signature to their unprefixed counterparts.
     */
    public static native void nativeAccessWZA(Object O);

    public static native void nativeAccessWBA(Object O);

    public static native void nativeAccessWCA(Object O);

    public static native void nativeAccessWSA(Object O);

    public static native void nativeAccessWIA(Object O);

    public static native void nativeAccessWLA(Object O);

    public static native void nativeAccessWFA(Object O);

    public static native void nativeAccessWDA(Object O);

    public static native void nativeAccessWOA(Object O);

    /**
     * Single-value writers: the second parameter carries the value, with its type set by the
     * suffix letter.
     */
    public static native void nativeModifyB(Object O, byte b);

    public static native void nativeModifyC(Object O, char c);

    public static native void nativeModifyD(Object O, double d);

    public static native void nativeModifyF(Object O, float f);

    public static native void nativeModifyI(Object O, int i);

    /**
     * Here L takes a Java long; object references use the O suffix.
     */
    public static native void nativeModifyL(Object O, long t);

    public static native void nativeModifyS(Object O, short s);

    public static native void nativeModifyZ(Object O, boolean bool);

    public static native void nativeModifyO(Object O, Object o);

    /**
     * Array writers take the value as a whole Java array of the suffix type.
     */
    public static native void nativeModifyBA(Object O, byte[] b);

    public static native void nativeModifyCA(Object O, char[] c);

    public static native void nativeModifyDA(Object O, double[] d);

    public static native void nativeModifyFA(Object O, float[] f);

    public static native void nativeModifyIA(Object O, int[] i);

    public static native void nativeModifyLA(Object O, long[] t);

    public static native void nativeModifySA(Object O, short[] s);

    public static native void nativeModifyZA(Object O, boolean[] bool);

    public static native void nativeModifyOA(Object O, Object[] o);

    /**
     * W writers mirror the single-value writers one to one in parameter types.
     */
    public static native void nativeModifyWB(Object O, byte b);

    public static native void nativeModifyWC(Object O, char c);

    public static native void nativeModifyWD(Object O, double d);

    public static native void nativeModifyWF(Object O, float f);

    public static native void nativeModifyWI(Object O, int i);

    public static native void nativeModifyWL(Object O, long t);

    public static native void nativeModifyWS(Object O, short s);

    public static native void nativeModifyWZ(Object O, boolean bool);

    public static native void nativeModifyWO(Object O, Object o);

    /**
     * W array writers mirror the array writers above, ending with the Object[] variant.
     */
    public static native void nativeModifyWBA(Object O, byte[] b);

    public static native void nativeModifyWCA(Object O, char[] c);

    public static native void nativeModifyWDA(Object O, double[] d);

    public static native void nativeModifyWFA(Object O, float[] f);

    public static native void nativeModifyWIA(Object O, int[] i);

    public static native void nativeModifyWLA(Object O, long[] t);

    public static native void nativeModifyWSA(Object O, short[] s);

    public static native void nativeModifyWZA(Object O, boolean[] bool);

    public static native void nativeModifyWOA(Object O, Object[] o);
}
