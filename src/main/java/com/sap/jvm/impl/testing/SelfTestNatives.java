/*
 * Declares static natives; arenas travel as plain long values, so Java never checks that a value
 * came from createArena0.
 */
package com.sap.jvm.impl.testing;

public class SelfTestNatives {

    public static native long createArena0();

    public static native int destroyArena0(long arena);

    public static native int allocInArena0(long arena, long size, boolean isBigAlloc);

    public static native int resetArenaStatGlobals0();

    public static native String getArenaStatReport0();

    public static native int runXTest0(String xtest);
}
