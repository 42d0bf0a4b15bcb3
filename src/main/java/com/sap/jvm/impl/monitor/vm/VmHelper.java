/*
 * Maps between threads and their ids using Thread.getId and the VM's thread list from
 * VmNatives.getAllThreads0.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;

public class VmHelper {

    public static long[] getAllThreadIds(){
        Thread[] threads = VmNatives.getAllThreads0();
        long[] threadIds = new long[threads.length];
        for (int i = 0; i < threadIds.length; i++) {
            threadIds[i] = threads[i].getId();                        
        }
        return threadIds;
    }

    public static long getThreadId(Thread th){
        return th.getId();
    }

    /**
     * The current thread is checked first, so the thread list is not fetched for it. Otherwise a
     * linear scan returns the first thread with a matching id, or null if no thread matches.
     */
    public static Thread getThread(long threadId){
        Thread result = null;
        
        if (threadId == getThreadId(Thread.currentThread())){
            result = Thread.currentThread();
        }
        else {
            Thread[] threads = VmNatives.getAllThreads0();
            for (int i = 0; i < threads.length; i++) {
                if (getThreadId(threads[i]) == threadId){
                    result = threads[i]; 
                    break;
                }
            }
        }
        return result;
    }

}
