package com.sap.jvm.monitor.vm;

/**
 * GC work ratios and the system load average. Each array holds three values: for the ratios, the
 * last 1, 5 and 15 minutes.
 */
public interface SystemProblemReportingMBean {

	/**
	 * @return the share of each period spent in full GC work
	 */
	public double[] getFullGcWorkTimeRatio();

	/**
	 * @return the share of each period spent in GC work
	 */
	public double[] getGcWorkTimeRatio();

	/**
	 * @return the system load averages over the last 1, 5 and 15 minutes, or -1 each when the
	 *         system gives none
	 */
	public double[] getSystemLoadAverage();
}
