/*
 * Checks GcProblemReporting against the running VM. It forces collections and an OutOfMemoryError,
 * then reads the ratios, counts and generation sizes back, checking all three periods of every
 * array.
 */
package com.sap.jvm.impl.monitor.vm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class GcProblemReportingTest {

	private final GcProblemReporting reporting = new GcProblemReporting();

	@Test
	public void gcRatiosCoverTheCollections() {
		// Three explicit collections ensure that each of the 1, 5 and 15 minute windows holds some
		// GC time, so every share is above 0.
		for (int i = 0; i < 3; i++) {
			System.gc();
		}
		for (double share : reporting.getGcRatio()) {
			assertTrue(share > 0 && share <= 1, String.valueOf(share));
		}
	}

	@Test
	public void oldAndPermGenConsumption() {
		System.gc();
		long max = reporting.getMaxOldGenSize();
		long used = reporting.getOldGenMemoryConsumptionAfterLastGc();
		assertTrue(max > 0 && used > 0, used + " of " + max);
		// The ratio must equal used divided by max exactly, and the cast keeps the division in
		// floating point. For example, 50 of 200 bytes gives 0.25.
		assertEquals((double) used / max, reporting.getOldGenMemoryConsumptionAfterLastGcRatio());

		// Metaspace has no maximum here, so its ratio takes the zero branch.
		assertEquals(0, reporting.getMaxPermGenSize());
		assertTrue(reporting.getPermGenMemoryConsumptionAfterLastGc() > 0);
		assertEquals(0.0, reporting.getPermGenMemoryConsumptionAfterLastGcRatio());
	}

	@Test
	public void outOfMemoryErrorsAreCounted() {
		try {
			// maxMemory / 8 is the heap size counted in longs, so 1024 more longs can never fit.
			// The cap keeps the length within what an int array index allows.
			long[] tooLarge = new long[(int) Math.min(Integer.MAX_VALUE - 16, Runtime.getRuntime().maxMemory() / 8 + 1024)];
			tooLarge[0] = 1;
		} catch (OutOfMemoryError expected) {
			// counted by the VM
		}
		int[] errors = reporting.getOutOfMemoryErrorCount();
		int[] shortages = reporting.getJavaHeapMemoryShortages();
		for (int i = 0; i < 3; i++) {
			assertTrue(errors[i] >= 1 && shortages[i] >= 1, errors[i] + " errors, " + shortages[i] + " shortages");
		}
	}
}
