package com.sap.jvm.impl.monitor.statistic.allocation.natives;

import com.sap.jvm.impl.WithSAPJVMAddons;

/**
 * This class provides access to native methods. All methods must not be
 * called directly, but rather by using a corresponding implementation.
 *  
 *
 */
public final class AllocationStatisticTraceNatives extends WithSAPJVMAddons{

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives
     * 
     * The method starts the tracing of the allocated objects.
     * It performs a full GC before starting to trace and it sets the tracking TUID.
     * The thread for which the tracing is started and all newly created threads from that thread will have the same TUID.
     * 
     * @return true if start was successfull, false otherwise
     */
	public native static boolean start();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives
     * 
     * The method requests the allocation statistics.
     * It returns to Java the classes sorted in descending order 
	 * 
	 *  @return array containing only allocation information return from internal format
	 *  		null if unsuccessful
	 */
	public native static long[] get();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives
     * 
     * The method requests the allocation statistics without performing a full gc.
     * It returns to Java the classes sorted in descending order 
	 * 
	 *  @return array containing only allocation information return from internal format
	 *  		null if unsuccessful
	 */
	public native static long[] getWithoutGC();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives
     * 
	 * The method calls getTagsForObjects with a list of Java Objects as an argument and returns an array with assigned Tags.
	 * 
	 * @param objects List of objects as Object[], whose TID should be queried.
	 * @param tags list of TIDs (short values) of the objects.
	 */
	public native static boolean getTagsForObjects(Object[] objects, short[] tags);

	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.statistic.allocation.natives.AllocationStatisticTraceNatives
     * 
     * The method stops the tracing of allocated objects.
     * It triggers a full GC to shift resident objects from the young generation to the old one.
     * 
     * @return array containing the allocation information
     */
	public native static long[] stop();
}
