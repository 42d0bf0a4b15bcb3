/*
 * Traces changes to one watched Properties object through a NativeTracer on the "JdkInternals"
 * channel. enable records that object and switches tracing on. setPropertiesCalled replaces the
 * watched object and, while tracing, writes every entry. setPropertyCalled and clearPropertyCalled
 * return at once for any other Properties object; when tracing they write the key (and value),
 * followed by the caller's stack. The static inTracing flag is shared by all three methods and
 * guarded by the class lock. setPropertyCalled also forwards "osgi.instance.area" to the VM, even
 * when tracing is off.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.impl.util.NativeTracer;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Tracing of Property Change and "System.setProperties" Calls
 * 
 */

public final class
PropertyTracer {
    /**
     * The tracer is created by NativeTracer.get("JdkInternals") only when TraceHolder.tracer is
     * first read, because the JVM initializes a nested class on its first use.
     */
    private static class TraceHolder {
        public static final NativeTracer
        tracer = NativeTracer.get( "JdkInternals" );
    }

    /**
     * Starts true, so nothing is traced until enable sets it false. It is also true while a
     * message is being built, so any property call made during that time is skipped instead of
     * being traced in turn.
     */
    private static boolean inTracing = true;
    /**
     * Compared by identity, not equals, so calls on a copy with equal contents are ignored.
     */
    private static Properties currentProperties;
    
    private static final String WORKSPACE_PROPERTY = "osgi.instance.area";
    /**
     * Computed once, so most keys are rejected by comparing an int before String.equals is called.
     */
    private static final int WORKSPACE_PROPERTY_HASH = WORKSPACE_PROPERTY.hashCode();


    static public void
    enable( Properties p ) {
        inTracing = false; // enable trace
        currentProperties = p;
        TraceHolder.tracer.on();
    }

    /**
     * Synchronized on the class, which is the same lock that the other two methods take
     * explicitly. The watched object is replaced even when nothing gets traced.
     */
    static public synchronized void
    setPropertiesCalled( Properties props ) {
        currentProperties = props;
        
        if ( !inTracing && TraceHolder.tracer.on() ) {
            if ( !inTracing ) {
                inTracing = true;
                if ( TraceHolder.tracer.on() ) {
                    com.sap.jvm.impl.lang.StringBuilder msg = new com.sap.jvm.impl.lang.StringBuilder();

                    if ( props == null ) {
                        msg.append( "System.setProperties called with props=null\n" );                        
                    } else {
                        msg.append( "System.setProperties called with these properties:\n" );
                        Set propEntries = props.entrySet();

                        for ( Iterator it = propEntries.iterator(); it.hasNext(); ) {
                            Map.Entry entry = ( Map.Entry )it.next();
                            // Keys and values of any type are traced by their text.
                            Object key = entry.getKey();
                            String value = String.valueOf( entry.getValue() );

                            // Long values are cut to 80 characters; for example, a 100-character
                            // value becomes its first 77 characters plus "...".
                            if ( value != null && value.length() > 80 ) {
                                value = value.substring( 0, 77 ) + "...";
                            }

                            msg.append( "  " ).append( key );
                            msg.append( "=\"" ).append( value ).append( "\"\n" );                    
                        }
                    }

                    // The Throwable is created only to capture the current stack. The loop starts
                    // at 1 to skip frame 0, which is this method itself.
                    Throwable ex = new Throwable();
                    StackTraceElement[] stacktrace = ex.getStackTrace();

                    for ( int i = 1; i < stacktrace.length; i++ ) {
                        msg.append( "\tat " );
                        msg.append( stacktrace[ i ].toString() );
                        msg.append( "\n" );
                    }

                    TraceHolder.tracer.tr( msg.toString() );
                }
                inTracing = false;
            }
        }
    }

    static public void
    clearPropertyCalled( Properties p, Object key ) {
        // The identity check runs before the lock is taken, so calls on other Properties objects
        // cost no synchronization.
        if (p != currentProperties ){
            return;
        }
        synchronized (PropertyTracer.class){
            if (!inTracing && TraceHolder.tracer.on() ) {
                inTracing = true;
                
                com.sap.jvm.impl.lang.StringBuilder msg = new com.sap.jvm.impl.lang.StringBuilder( "Property cleared with key=\"" );
                msg.append( key ).append( "\"\n" );
    
                Throwable ex = new Throwable();
                StackTraceElement[] stacktrace = ex.getStackTrace();
    
                for ( int i = 1; i < stacktrace.length; i++ ) {
                    msg.append( "\tat " );
                    msg.append( stacktrace[ i ].toString() );
                    msg.append( "\n" );
                }
                TraceHolder.tracer.tr( msg.toString() );
                inTracing = false;
           }
        }
    }
 
    static public void
    setPropertyCalled( Properties p, Object key, Object value ) {
        if (p != currentProperties ){
            return;
        }
   
        // The cheap hash comparison comes first and equals confirms the match. Only String values
        // are forwarded to the VM.
        if (WORKSPACE_PROPERTY_HASH == key.hashCode()
            && WORKSPACE_PROPERTY.equals( key ) && value instanceof String) {
            VmNatives.setWorspaceUrl0( ( String ) value );
        }
        
        // An unlocked pre-check avoids taking the lock in the common case where tracing is off.
        // The check is repeated inside the lock because another thread may have set inTracing in
        // between.
        if (! inTracing && TraceHolder.tracer.on() ) { 
            synchronized (PropertyTracer.class){
                if (!inTracing && TraceHolder.tracer.on() ) {
                    inTracing = true;
                           
                    com.sap.jvm.impl.lang.StringBuilder msg = new com.sap.jvm.impl.lang.StringBuilder( "Property set with key=\"" );
                    msg.append( key ).append( "\", value=\"" );
                    msg.append( value ).append( "\"\n" );
        
                    Throwable ex = new Throwable();
                    StackTraceElement[] stacktrace = ex.getStackTrace();
        
                    for ( int i = 1; i < stacktrace.length; i++ ) {
                        msg.append( "\tat " );
                        msg.append( stacktrace[ i ].toString() );
                        msg.append( "\n" );
                    }
        
                    TraceHolder.tracer.tr( msg.toString() );
                    inTracing = false;
                }
            }
        }
    }
}
