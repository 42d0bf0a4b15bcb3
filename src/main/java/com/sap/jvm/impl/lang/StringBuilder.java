/*
 * Wraps a java.lang.StringBuilder behind a small API: two append overloads and toString. Each
 * append forwards to the wrapped builder and returns this, so calls can chain.
 */
package com.sap.jvm.impl.lang;

/**
 * A string builder that hands on to java.lang.StringBuilder.
 */
public final class StringBuilder {

    private final java.lang.StringBuilder builder;

    public StringBuilder() {
        builder = new java.lang.StringBuilder();
    }

    public StringBuilder( String text ) {
        builder = new java.lang.StringBuilder( text );
    }

    public StringBuilder
    append( String text ) {
        builder.append( text );
        return this;
    }

    public StringBuilder
    append( Object obj ) {
        builder.append( obj );
        return this;
    }

    @Override
    public String
    toString() {
        return builder.toString();
    }
}
