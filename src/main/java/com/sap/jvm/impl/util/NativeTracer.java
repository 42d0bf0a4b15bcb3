/*
 * Keeps one tracer per name in a static map, creating it on the first get and reusing it
 * afterwards. Because of this, the on flag reflects the system property only as it stood at that
 * first lookup.
 */
package com.sap.jvm.impl.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named tracer. It is on when the system property <code>com.sap.jvm.trace.&lt;name&gt;</code>
 * was "true" when the tracer for that name was first got; its text goes to System.err.
 */
public final class NativeTracer {

    /**
     * A plain HashMap, touched only inside the synchronized get.
     */
    private static final Map<String, NativeTracer> tracers = new HashMap<String, NativeTracer>();

    private final boolean on;

    private NativeTracer( boolean on ) {
        this.on = on;
    }

    /**
     * Returns the one tracer for the given name.
     */
    public static synchronized NativeTracer
    get( String name ) {
        NativeTracer tracer = tracers.get( name );
        if ( tracer == null ) {
            // Any value other than exactly "true", or no property at all, turns the tracer off.
            // Calling equals on the literal also copes with a null property.
            tracer = new NativeTracer( "true".equals( System.getProperty( "com.sap.jvm.trace." + name ) ) );
            tracers.put( name, tracer );
        }
        return tracer;
    }

    public boolean
    on() {
        return on;
    }

    public void
    tr( String text ) {
        // Writes the text as given, adding no line end, and flushes so it appears at once.
        System.err.print( text );
        System.err.flush();
    }
}
