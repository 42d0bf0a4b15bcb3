/*
 * Answers GC health queries for a management bean by passing them to VmNatives. The windowed
 * methods read the wall-clock time once and query one metric over three windows ending then, the
 * last 1, 5 and 15 minutes, at array indexes 0, 1 and 2. The size getters return the native values
 * as they are, and the two ratio methods divide the after-GC consumption by the maximum generation
 * size.
 */
package com.sap.jvm.impl.monitor.vm;

import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.vm.GcProblemReportingMBean;

public class GcProblemReporting implements GcProblemReportingMBean {

	/**
	 * Window lengths in milliseconds, subtracted from the current time to give each window's
	 * start.
	 */
	private static final long SHORT_PERIOD = 60 * 1000; // a minute = 60,000 millisec
	private static final long MEDIUM_PERIOD = 300 * 1000; // 5 minutes = 300.000 millisec 
	private static final long LONG_PERIOD = 900 * 1000; //15 minutes = 900,000 millisec
	
    /**
     * {@inheritDoc}
     */
	@Override
	public double[] getConcurrentGcRatio() {
		// The time is read once, so all three windows end at the same instant.
		long now = System.currentTimeMillis();
		double[] result = new double[3];
		// With now = 1,000,000 the windows start at 940,000, 700,000 and 100,000.
		result[0] = VmNatives.getConcGcRatio0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getConcGcRatio0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getConcGcRatio0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public double[] getGcRatio() {
		long now = System.currentTimeMillis();
		double[] result = new double[3];
		result[0] = VmNatives.getGcRatio0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getGcRatio0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getGcRatio0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public int[] getGcSpinningDueToJavaHeap() {
		// The same three-window pattern, with int counts from the native.
		long now = System.currentTimeMillis();
		int[] result = new int[3];
		result[0] = VmNatives.getGcSpinningDueToJavaHeap0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getGcSpinningDueToJavaHeap0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getGcSpinningDueToJavaHeap0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public int[] getGcSpinningDueToPermGen() {
		long now = System.currentTimeMillis();
		int[] result = new int[3];
		result[0] = VmNatives.getGcSpinningDueToPermGen0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getGcSpinningDueToPermGen0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getGcSpinningDueToPermGen0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public int[] getJavaHeapMemoryShortages() {
		// Index 0 holds the shortest window; a count for a longer window covers the shorter one's
		// time span as well.
		long now = System.currentTimeMillis();
		int[] result = new int[3];
		result[0] = VmNatives.getJavaHeapMemoryShortages0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getJavaHeapMemoryShortages0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getJavaHeapMemoryShortages0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public int[] getOutOfMemoryErrorCount() {
		// All three windows end at the same now, as in the other windowed getters.
		long now = System.currentTimeMillis();
		int[] result = new int[3];
		result[0] = VmNatives.getOutOfMemoryErrorCount0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getOutOfMemoryErrorCount0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getOutOfMemoryErrorCount0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public int[] getPermGenMemoryShortages() {
		long now = System.currentTimeMillis();
		int[] result = new int[3];
		result[0] = VmNatives.getPermGenMemoryShortages0(now-SHORT_PERIOD, now);
		result[1] = VmNatives.getPermGenMemoryShortages0(now-MEDIUM_PERIOD, now);
		result[2] = VmNatives.getPermGenMemoryShortages0(now-LONG_PERIOD, now);
		return result;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public long getOldGenMemoryConsumptionAfterLastGc() {
		// Returned straight from the native, with no window.
		return VmNatives.getOldGenMemoryConsumptionAfterLastGc0();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public long getPermGenMemoryConsumptionAfterLastGc() {
		return VmNatives.getPermGenMemoryConsumptionAfterLastGc0();
	}
	
    /**
     * {@inheritDoc}
     */
	@Override
	public long getMaxOldGenSize() {
		return VmNatives.getMaxOldGenSize0();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public long getMaxPermGenSize() {
		return VmNatives.getMaxPermGenSize0();
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public double getOldGenMemoryConsumptionAfterLastGcRatio() {
		long max = getMaxOldGenSize();
		// A zero maximum gives 0 instead of dividing; the double cast keeps the fraction, so 300
		// used of 1200 gives 0.25 rather than 0.
		return max == 0 ? 0 : (double)getOldGenMemoryConsumptionAfterLastGc() / max;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	public double getPermGenMemoryConsumptionAfterLastGcRatio() {
		long max = getMaxPermGenSize();
		// The maximum and the consumption come from two separate native calls, so they may be read
		// at slightly different moments.
		return max == 0 ? 0 : (double)getPermGenMemoryConsumptionAfterLastGc() / max;
	}

}
