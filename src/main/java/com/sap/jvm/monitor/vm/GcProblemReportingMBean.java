package com.sap.jvm.monitor.vm;

/**
 * Figures on garbage collection problems. Each array holds the values for the last 1, 5 and 15
 * minutes, at index 0, 1 and 2.
 */
public interface GcProblemReportingMBean {

	/**
	 * @return the share of each period spent in concurrent GC
	 */
	public double[] getConcurrentGcRatio();

	/**
	 * @return the share of each period spent in GC
	 */
	public double[] getGcRatio();

	/**
	 * @return how often GC spun on a full Java heap in each period
	 */
	public int[] getGcSpinningDueToJavaHeap();

	/**
	 * @return how often GC spun on a full perm gen in each period
	 */
	public int[] getGcSpinningDueToPermGen();

	/**
	 * @return the Java heap memory shortages in each period
	 */
	public int[] getJavaHeapMemoryShortages();

	/**
	 * @return the OutOfMemoryErrors in each period
	 */
	public int[] getOutOfMemoryErrorCount();

	/**
	 * @return the perm gen memory shortages in each period
	 */
	public int[] getPermGenMemoryShortages();

	/**
	 * @return the bytes used in the old generation after the last GC
	 */
	public long getOldGenMemoryConsumptionAfterLastGc();

	/**
	 * @return the bytes used in the perm gen after the last GC
	 */
	public long getPermGenMemoryConsumptionAfterLastGc();

	/**
	 * @return the maximum size of the old generation in bytes
	 */
	public long getMaxOldGenSize();

	/**
	 * @return the maximum size of the perm gen in bytes
	 */
	public long getMaxPermGenSize();

	/**
	 * @return the old generation's use after the last GC as a share of its maximum size
	 */
	public double getOldGenMemoryConsumptionAfterLastGcRatio();

	/**
	 * @return the perm gen's use after the last GC as a share of its maximum size
	 */
	public double getPermGenMemoryConsumptionAfterLastGcRatio();
}
