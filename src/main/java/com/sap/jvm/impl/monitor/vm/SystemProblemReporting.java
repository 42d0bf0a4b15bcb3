/*
 * Serves SystemProblemReportingMBean by asking the VM for full-GC and all-GC work-time ratios over
 * the last 1, 5 and 15 minutes, and for the system load average. Each method returns a
 * three-element array.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.SystemProblemReportingMBean;

public class SystemProblemReporting implements SystemProblemReportingMBean {
	/**
	 * The windows are in milliseconds: 60,000 (1 min), 300,000 (5 min) and 900,000 (15 min).
	 */
	private static final long SHORT_PERIOD = 60*1000;
	private static final long MEDIUM_PERIOD = 5*60*1000;
	private static final long LONG_PERIOD = 15*60*1000;
	
	public double[] getFullGcWorkTimeRatio() {
		// A single "now" is taken, so all three windows end at the same instant; for example,
		// index 1 covers the interval from now - 300000 to now.
		long now  = System.currentTimeMillis();
		double[] result = new double[3];
		result[0] = VmNatives.getFullGcWorkRatio0(now - SHORT_PERIOD, now);
		result[1] = VmNatives.getFullGcWorkRatio0(now - MEDIUM_PERIOD, now);
		result[2] = VmNatives.getFullGcWorkRatio0(now - LONG_PERIOD, now);
		return result;
	}

	public double[] getGcWorkTimeRatio() {
		long now  = System.currentTimeMillis();
		double[] result = new double[3];
		result[0] = VmNatives.getGcWorkRatio0(now - SHORT_PERIOD, now);
		result[1] = VmNatives.getGcWorkRatio0(now - MEDIUM_PERIOD, now);
		result[2] = VmNatives.getGcWorkRatio0(now - LONG_PERIOD, now);
		return result;
	}

	public double[] getSystemLoadAverage(){
		double[] result  = new double[3];
		// The native call fills result and returns a count. A negative count marks failure, and
		// every entry is then set to -1.
		int retrieved    = VmNatives.getSystemLoadAverage0(result, result.length);
		
		if( retrieved < 0 ){
			for( int i = 0; i < result.length; i++ ){
				result[i] = -1;
			}
		}
		return result;
	}
}
