package com.sap.jvm.impl.monitor.cluster.natives;

import com.sap.jvm.impl.WithSAPJVMAddons;

/**
 * This is a class holding a sub-set of the native methods of the VmNatives class, 
 * which all have the VmSpecifier-Parameter <i>vmRepresentation</i> as the first 
 * parameter.
 * In case a mbean specific parameter is needed, it occurs after the 
 * VmSpecifier-Parameter.
 * In case the method has a return value (other than void), it is placed as last 
 * parameter.
 *
 */
public final class ClusterNatives extends WithSAPJVMAddons{

	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * This native method queries the information for the cluster.
     * The return value is <code>byte[]</code> holding the information from
     * the monitor interface. In case there is no cluster and the local 
     * jvm is a stanalone host is initialized the first four byte hold
     * value <code>-1</code> as integer (MSB).
     *  
     * @return <code>byte[]</code> holding the following cluster information:
     * <p>
     *   <code> 
     *     [0 - 3] 0xff, 0xff, 0xff, 0xff or <code>cluster id</code><br>
     *     [4 - 5] querying node instance id <code>node id</code><br>
     *     [6 - 7] querying node vm id<br>
     *     [8 - n] 
     *     <code>
     *     [8 ...] instance info array<br>
     *     [ 4 ] int id<br>
     *     [ 4 ] int flags<br>
     *     [ 4 ] int vm array length<br>
     *     [ vm array length * 4 ] vm info array<br>
     *     [ 4 ] int id<br>
     *     [ 4 ] int data offset<br>
     *     [ 4 ] int data length<br>
      *     [ data length ] String vm tag<br>
     *     </code>
     *   </code>
     * </p>
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */	
	public static native byte[] getClusterInfo0();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the unique id of the cluster vm-specifier in the 
     * format <code>(instanceId &lt;&lt; 16) | vmId</code>.
     * 
     * @return integer indicating the unique id of the cluster vm specifier.
     *  
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public static native int getUniqueId0(int vmRepresentation, int instanceId, int vmId);
	
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the amount of vms supported by the cluster. This 
     * information is needed when iterating over all vm's within the cluster.
     * 
     * @return <code>maximum vm count</code> as integer available by the 
     *         cluster.
     *	 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static int getMaxVms0(int vmRepresentation);
	
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method checks whether the node and vm id of a vm-specifier are valid.
     * This is especially for local vm's (<code>ClusterMonitorHook.LOCAL_VM</code>) 
     * and cluster vm's (<code>ClusterMonitorHook.CLUSTER_VM</code> / method
     * <code>getClusterVm</code> / see also method 
     * <code>VmNatives.getClusterVm0</code> and 
     * <code>VmNatives.getLocalVm0</code>) interesting.
     * 
     * @return <code>true</code>, in case the vm is valid, <code>false</code>
     *         otherwise.
     *	 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean isValidVm0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the creation of a heap dump for the cluster vm
     * specifier.
     * Please note the VM will create the heap dump in the VMs working directory.
     * 
     * @return <code>true</code>, in case the snapshot
     * has been successfully created, <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpHeap0(int vmRepresentation, int id, int delay, String filepath);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method forces the VM behind the cluster vm specifier to dump its HsErr 
     * information. After the dump has been written, the VM continues to execute.
     *
     * @return true if the HsErr dump was written successfully, false otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpHsErrInfo0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method crashes the VM behind the cluster vm specifier and provides the
     * HsErr file.
     * 
     * @return true if the VM was crashed successfully, false otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean crashVM0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method normally exits the VM behind the cluster vm specifier with a 
     * given exit code and without providing a HsErr file.
     * 
     * @return true if the VM was exited successfully, false otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean exit0(int vmRepresentation, int id, int delay, int exitCode);
			
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method forces the VM behind the cluster vm specifier to perform a 
     * garbage collection.
     * 
     * @return true if the garbage collection was performed successfully, false otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean forceGC0(int vmRepresentation, int id, int delay);
			
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method forces the VM behind the cluster vm specifier to perform a 
     * maximum garbage collection.
     * 
     * @return <code>true</code> if the maximum garbage collection was performed successfully, false otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean forceMaxGC0(int vmRepresentation, int id, int delay);
			
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method requests the debug information by the vm-specifier.
     * 
     * @return debug information as byte array. Format
     * <p>
     * <code> 
     * int, 4 * 2 => value + payload<br>
     * </code>
     * </p>
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster. 
     */
	public native static byte[] getVmDebugInfo0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method requests the profiling information by a given vm-specifier.
     * 
     * @return profiling information as byte array. Format
     * <p>
     * <code> 
     * id * 2 => value + payload<br>
     * </code>
     * </p>
    	 *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static byte[] getVmProfilingInfo0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the memory information of a given vm specifier. The 
     * format is the following:
     * <p>
     * 192 bit:
     * <code>
     * 
     *     Java Heap:     64 bit => init 
     *                    64 bit => maximum
     *                    64 bit => commited
     *     
     *     Code Cache:    64 bit => init 
     *                    64 bit => maximum
     *                    64 bit => commited
     * 
     *     Socket Cache:  64 bit => memory at start
     *                    64 bit => memory at end
     *                    64 bit => available
     *      
     *     ---------------------------------------
     *     Net Data            192 bit
     *  
     *     Header Part         64  bit
     *     ---------------------------------------
     *     
     *     Total               256 bit
     *     
     *      64 bit => value + type
     *     192 bit => pay load
     * </code>
     * </p>
     * 
     * @return memory information as byte array 
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static byte[] getVmMemoryInfo0(int vmRepresentation, int id, int delay);
	
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method starts the debugging interface of a vm specifier, if the vm 
     * was started with the <code>-Xdebug:</code> option.
     * 
     * @return <code>true</code>, in case the debug had been started 
     *         successfully, <code>false</code> otherwise.
     *	 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public native static boolean startDebug0(int vmRepresentation, int id, int delay, int port);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method stops the debug interface of a vm specifier, if debug is 
     * active.
     * 
     * @return <code>true</code>, in case the debug had been stopped 
     *         successfully, <code>false</code> otherwise.
     *	 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean stopDebug0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method prints the current stack dump for a given vm specifier.
     * In case this vm specifier designates an application specific vm, it 
     * might not be possible to print the stack dump. This is in case there 
     * is not a single node in the local cluster part.
     *          
     * @return <code>true</code>, in case the stack dump was successfully 
     *         created, <code>false</code> otherwise.
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean printStackDump0(int vmRepresentation, int id, int delay, String filepath);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the state information of the vm specified by the 
     * vm specifier.
     * 
     * @return state information as byte array.
     *         Format:
     * 		   TYPE  DESCRIPTION
     * 		   int   startup_state :  TID_ReturnedFromMain
     * 		   (byte)vmstate_present: BOOL  => 0     => not present
     * 		                                   value > 0 => present   
     *         (byte)vmstate: int                         
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public native static byte[] getVmStateInfo0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the time information of the vm specified by
     * the vm specifier.
     * 
     * @return time information as byte array.
     *         Format:
     * 		   TYPE  DESCRIPTION
     * 		   int   time_offset: used for converting milliseconds to daylight, set as minutes
     * 		   int   timezone_name_length: length of string containing daylight savings timezone name  
     * 		   int   baylight_name_length: length of string containing dailight savings name
     * 		   int   dailightsavings_type: type of day light savings name
     * 		   int   dailightsaving_day: day of daylight savings
    	 * 		   int   dailightsaving_mon: month of daylight savings  
     *         date time: represents a date time structure in milliseconds
     *          
    	 * 
    	 *             
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public native static byte[] getVmTimeInfo0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns all available trace flags for the vm specified with 
     * the vm specifier, in case the vm had been started with trace enabled.
     * 
     * @return trace flag array as integer.
     * Format:
     * 		  TYPE ARRAY                 DESCRIPTION
     * 	  int[]										EnabledTraceFlags
     * 		  int[EnabledTraceFlags]   Flags of enabled TraceFlags
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public native static int[] getVmTraceFlags0(int vmRepresentation, int id, int delay);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
    	 * The method sets the debug port range for the specified vm.
     * 
     * @return <code>true</code>, in case the port range was set 
     *         successfully, <code>false</code> otherwise.
     */
    	public native static boolean setDefaultDebugPortRange0(int vmRepresentation, int id, int delay, 
    						int minPort, int maxPort);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method enables/disables all give trace flags for the given vm  
     * behind the vm specifier. The trace [{0,1}] array contains as many elements 
     * as provided by the method <code>getVmTraceFlags0</code>.
     *  
     * @return <code>true</code>, in case all trace flags where set/reset 
     *         successfully, <code>false</code> otherwise.
     */
    	public native static boolean setVmTraceFlags0(int vmRepresentation, int id, int delay, 
    						int[] flags, int flagCount);
		
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns an array of known network applications of a 
     * specific vm.
     * <p>
     * <code>
     * Returned byte[] array:
     *	    APPLICATION_DATA: local port, byte
     * 	    APPLICATION_DATA: label data length, int
     * 	    APPLICATION_DATA: instance data length, int
     * 	    APPLICATION_DATA: instance number, int
     * 	    APPLICATION_DATA: label, pure byte stream
     * 	    APPLICATION_DATA: instance, pure byte stream
     *
     * NUMBER_OF_APPLICATIONS         log n bit
     *
     * N * APPLICATION_DATA:
     * 	    int   Number Of Used Sockets
     *          N * byte => local port: char        
     * 
     * A * SOCKET_DATA:
     * 	    int   Instance data size
     * 	    int   Port
     * 	    int   Bytes Sent
     * 	    int   Bytes Received
     * 	    int   Open Streams
     * 	    int   State
     * 	    int   NetType
     * 	    int   Connection Type
     * 	    int   Local Address
     * 	    int   Peer Address		 
     * </code>
     * </p>
     * 
    	 *  @return snapshot information as byte array.	
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public native static byte[] getVmSnapshot0(int vmRepresentation, int id, 
    						int delay);
			
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the vm tag (vm label) for the vm designated by the vm
     * specifier.
     * Format:
     * <p>
     * <code>
     *    int    number and length of tags
     *    char[] vm name
     *    int    number and length of vm tag 
     *    int    number and length of additional values 
     *    value  additional values (returned as stream without 
     *    demarcation)
     * </code>
     * </p>
     * 
     * @return vm tag (vm label) as byte array.	
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
		public native static byte[] getVmTag0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method returns the start information for the vm designated by the vm
     * specifier.
     * Format:
     * <p>
     * <code>
     *     char * 4,       start time, 
     *     int,            number and length of options string
     *     char[],         option string
     * </code>
     * </p>
     * 
     * @return the start information as byte array.	
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static byte[] getVmStartInfo0(int vmRepresentation, int id, int delay);

	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of the gc history.
     * 
     * @return <code>true</code>, in case the history was printed successfully,
     *         <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpGCHistory0(int vmRepresentation, int id, int delay);

	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of the class statistic.
     * 
     * @return <code>true</code>, in case the statistic has been printed successfully,
     *         <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpClassStatistic0(int vmRepresentation, int id, int delay);

	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of the detailed class statistic.
     * 
     * @return <code>true</code>, in case the detailed statistic has been printed successfully,
     *         <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpDetailedClassStatistic0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of the loaded dlls.
     * This is only possible within native builds.
     * Not all platforms are supported.
     * 
     * @return <code>true</code>, in case the dlls were printed successfully,
     *	           <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpDllInfo0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of symbol information.
     * This is only possible within native builds.
     * Not all platforms are supported.
     * 
     * @return <code>true</code>, in case the symbols were successfully printed,
     *           <code>false</code> otherwise
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpSymbolInfo0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the printing of information about threads within safepoints.
     * This is only possible within native builds and with activated Safepoint-Thread-State.
     * Not all platforms are supported.
     * 
     * @return <code>true</code>, in case the tested node provides this information,
     *           <code>false</code> otherwise
     *   
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpSafepointState0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the termination of command line profiling.
     * It is only possible to profile the local system.
     * 
     * @return <code>true</code>, in case the profiling was terminated successfully,
     *            <code>false</code> otherwise
     *            
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean stopCommandLineProfiling0(int vmRepresentation, int id, int delay);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
	 * The method sets the given command line flags in the designated VM.
	 *     
     * @return <code>true</code>, in case the command flags had been set 
     *         successfully, <code>false</code> otherwise.
     */
	public native static boolean changeCommandLineFlags0(int vmRepresentation, int id, int delay, String flags);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method provides the possibility to initiate the cleaning of the IPC citizens.
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
    	public static native void cleanIpc0(int instanceId, int vmId);
	
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initiates the creation of a snapshot of CodeBlobs of the 
     * working JVM to provide snapshot data retrieved by the instrumentation.
     * 
     * @return <code>true</code>, in case the snapshot
     * has been successfully created, <code>false</code> otherwise
     *
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	public native static boolean dumpCodeBlobs0(int vmRepresentation, int id, int delay, String fileName, boolean compress);
    
    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method initially starts the attach-API-server thread.
     * The Attach-API is the communication interface for instrumentation and 
     * jstack tool.
     * It is intended to be automatically initialized as soon as those interfaces 
     * are used.
     * 
     * @return <code>true</code>, in case the attach-API-server thread has been started 
     *         successfully, <code>false</code> otherwise
     */
	public static native boolean startAttachServer0(int clusterId, int instanceId, int vmId);

    /**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * @return <code>true</code>, if the attach-API-server is running, 
     *			<code>false</code> otherwise.
     */
	public static native boolean attachServerIsStarted0(int clusterId, int instanceId, int vmId);
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
	 * The method initially switches the console into a mode the is needed for the master-slave-server-concept.
	 */
	public static synchronized native void setConsoleMode0();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
	 * The method restores the prior console mode. This is restoring eventually switched no wait / single char / no 
	 * echo modes.
	 * On SAP CSE, the console output becomes eventually immediately readable, if an application terminates.
	 */
	public static synchronized native void restoreConsoleMode0();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
	 * The method returns a single character read from the console in no-wait / no-echo mode.
	 *
	 * @return single character read from console input.
	 */
	
	public static native int readByteFromConsole0();
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method sets core-size of a user to maximum value.
     * Currently this means unlimits the core-size for a user.
     * It is only possible to configure the local system.
     * 
     * @return <code>true</code>, in case the limits were successfully set to maximum
     *		       false, otherwise
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */

	public native static boolean setCoreSizeToMax0(int vmRepresentation, int id, int delay);
	
	/**
	 * JNI-Binding: com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives
     * 
     * The method requests the virtualization information by a given vm-specifier.
     * Virtualization information is only set if the vm has been started with the -getvminfo
     * option on a x86 linux platform.
     * 
	 * @return null if virtualization information is not available.
	 *         Platform-dependent extended information about virtual environment:
     * 
     * @throws CommunicationException thrown upon communication failures with the cluster.
     */
	
	public native static String getVirtualizationInfo0(int vmRepresentation, int id, int delay);

}
