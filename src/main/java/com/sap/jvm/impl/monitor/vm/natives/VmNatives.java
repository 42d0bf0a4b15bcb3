package com.sap.jvm.impl.monitor.vm.natives;

import com.sap.jvm.impl.WithSAPJVMAddons;

import java.lang.reflect.Method;

/**
 * Jdk monitoring related calls into native VM code
 */

public final class VmNatives extends WithSAPJVMAddons {

    
    public static native int getMaxVms0();



    public static native int getCurrentVmIndex0();

    public static native boolean useJvmExtensions0();

    public static native int getClusterId0( int vmIndex );



    public static native int getVmUniqueId0( int vmIndex );



    public static native boolean isVmIndexValid0( int vmIndex );


    public static native boolean isValid0( int clusterId, int vmIndex );

    public static native boolean attachDebugger0( int vmIndex, int instance, int timeoutInMSec );


    public static native boolean attachRestrictedDebugger0( int vmIndex, int instance, int timeoutInMSec, String configPath );


    public static native boolean detachDebugger0();


    public static native boolean setTraceFlags0( int[] flags, int maxLength );
    public static native boolean clearTraceFlags0( int[] flags, int maxLength );


    public static native String getFlagDescription0( int flag );
    public static native void trace0( int flag, int logLevel, String text );


    public static native byte[] getExtendedVmSnapshot0();

    public static native byte[] getVmMemoryInfo0();

    public static native byte[] getVmTimeInfo0();

    public static native byte[] getVmStateInfo0();

    public static native byte[] getVmStartInfo0();

    public static native byte[] getVmDebugInfo0();

    public static native byte[] getVmProfilingInfo0();


    public static native short getThreadTag0();
    public static native short getThreadTag0( Thread t );

    public static native byte[] getThreadAppInfo0( Thread t );

    public static native byte[] getThreadMemoryInfo0( Thread t );

    public static native void resetStatistics0( Thread t );

    public static native byte[] getThreadStateInfo0( Thread t );


    public static native byte[] getThreadTimeInfo0( Thread t );



    public static native byte[] getThreadIoInfo0( Thread t );



    public static native boolean getCurrentThreadNetworkTraffic0( long[] counters );


    public static native byte[] getThreadSnapshot0( Thread t );


    /**
     * Callers in this package index the result and call getId on every element without null
     * checks.
     */
    public static native Thread[] getAllThreads0();

    public static native byte[] getVmAllThreadSnapshots0();


    public static native byte[] getMonitorInfo0();
    
    public static native void printStackDump0(String outputFileName);

    public static native void printStackTrace0(Thread t, String outputFileName);

    public static native String getStackTrace0(Thread t);


    /**
     * Dumps the stacks and the heap of the current VM into the given files.
     */

    public static native void
    printStackDumpAndHeapDump0( String stackDumpFileName, String heapDumpFileName);


    /**
     * Signature dumps the heap of the current VM into the file specified by heapDumpFileName.
     * If 'liveObjectsOnly' is set to true the command is trying to do a gc/compacting before dumping heap. 
     * Be also aware that when liveObjectsOnly is set to true the gc could result in unknown side effects 
     * (e.g. interfere with the life time of soft or weak references, etc). It is recommended to use get
     * cmd forceGc() or forceMaxGc() if you any risk that side effects might occur.
     */

    public static native void
    dumpHeap0( String heapDumpFileName, boolean liveObjectsOnly, String options );

    /**
     * This methods is like dumpHeap0 with one exception: The dump will include statistics about class allocations.
     */

    public static native void
    dumpHeapIncludingAllocationStatistic0( String heapDumpFileName, boolean liveObjectsOnly, String options );


    public static native void forceGc0();


    public static native void forceMaxGc0();


    public static native void dumpGcHistory0();


    /**
     * Diagnostic dump of all loaded dlls/shared modules.
     */

    public static native void dumpDllInfo0();


    public static native byte[] getDiagnosticInfo0( byte[] request );


    public static native boolean isThreadRestricted0();


    public static native boolean isThreadRestricted0( Thread t );


    public static native void setThreadRestricted0();


    public static native void clearThreadRestricted0();


    public static native void setTagForCurrentThread0( short newTagValue );


    public static native void
    setTagForThread0( Thread t, short newTagValue );


    public static native long getClassId0( Class clazz );


    public static native long getClassLoaderId0( ClassLoader loader );


    public static native Object[] getErrorQueue0();


    public static native boolean enqueueErrorQueue0( Throwable  error );


    /**
     * Return the total size of the file system, in bytes.
     */

    public static native long getTotalSpace0( String fileName );


    /**
     * Return total number of free bytes on a file system.
     */

    public static native long getFreeSpace0( String fileName );


    /**
     * Return the number of free bytes a file system available.
     */

    public static native long getUsableSpace0( String fileName );
    
    
    /**
     * Resets stack dump counters for the current thread.
     */
    
    public static void resetThreadStackDumpCounters0(){
        // Implemented in Java, not native: it delegates to resetStatistics0 for the calling
        // thread.
        resetStatistics0(Thread.currentThread());
    }


    /**
     * Runs the given runnable with the current thread attached.
     */

    public static native void
    runWithAttachCurrentThread( Runnable runnable, byte[] sessionId );

   
    
    public static native boolean setTraceFile0(String fileName);
 

    public static native boolean
    setRotatingTraceFile0(String fileNameTemplate, int maxFileCount, int maxFileSize);
    
    
    /**
     * Build filter String used when setting and clearing trace at method level
     */
    
    public static native String getMethodFilter(String className, String methodName, String signature);
    
    
    /**
     * Check if filter matches method
     */

    public static native boolean matchesMethodFilter(String filter, Method methodToTest);
    
   
    /**
     * Get info about current virtualization environment settings.
     */
    public static native byte[] getVirtualizationInfo0();
    
    
    public static native byte[] getVmProfilingVersionInfo0();

    
    /**
     * Finds deadlocks and returns information about the threads involved.
     */
    public static native byte[] findDeadlocks0();
    
    
    public static native double getGcRatio0(long fromTime, long toTime);


    public static native double getConcGcRatio0(long fromTime, long toTime);


    /**
     * SystemProblemReporting passes epoch milliseconds from System.currentTimeMillis here and to
     * getFullGcWorkRatio0, with fromTime before toTime.
     */
    public static native double getGcWorkRatio0(long fromTime, long toTime);
    
    
    public static native double getFullGcWorkRatio0(long fromTime, long toTime);
    
    public static native int getGcSpinningDueToJavaHeap0(long fromTime, long toTime);

    public static native int getGcSpinningDueToPermGen0(long fromTime, long toTime);
    
    public static native int getJavaHeapMemoryShortages0(long fromTime, long toTime);
    
    public static native int getPermGenMemoryShortages0(long fromTime, long toTime);

    public static native int getOutOfMemoryErrorCount0(long fromTime, long toTime);


    /**
     * SystemProblemReporting passes a 3-element array with its length and treats a negative return
     * as failure.
     */
    public static native int getSystemLoadAverage0( double[] result, int maxExpectedResultCount );


    public static native long reserveMemory0(long size);

    public static native boolean rainyDayFundIsUsed0();
    
	public static native int getServiceByName0(String name, String templateURL);

	/**
	 * VmXXOptionValue parses the result as "<type>|<value>", where a leading "|" marks an unknown
	 * option.
	 */
	public static native String getValueOfXXOption0(String name);
	
	public static native boolean enableExtensions0(); 
	
	public static native boolean enableToolsExtensions0();

	public static native String getExtensionsJarPath0();
	
	public static native String getToolsExtensionsJarPath0();
	
	public static native String getClassFilterError(Class clazz, String filter, int mode);

	public static native boolean applyClassFilter(Class clazz, String filter, int mode, boolean allowPartialApplication);
	

	public static native long getOldGenMemoryConsumptionAfterLastGc0();
	public static native long getPermGenMemoryConsumptionAfterLastGc0();
	public static native long getMaxOldGenSize0();
	public static native long getMaxPermGenSize0();

	public static native Class[] getAllClasses0();

	/**
	 * Called from PropertyTracer with the value of osgi.instance.area each time the tracked
	 * Properties object sets that key.
	 */
	public static native void setWorspaceUrl0(String workspaceUrl);

}
