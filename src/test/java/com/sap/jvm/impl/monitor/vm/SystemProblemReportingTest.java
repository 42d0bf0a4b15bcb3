/*
 * Checks SystemProblemReporting's load average against /proc/loadavg, which ties this test to
 * Linux. It also checks that both GC work ratios are shares between 0 and 1 after forced
 * collections.
 */
package com.sap.jvm.impl.monitor.vm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

public class SystemProblemReportingTest {

	private final SystemProblemReporting reporting = new SystemProblemReporting();

	private static double[] procLoadAverage() throws Exception {
		// The first three space-separated fields of /proc/loadavg are the 1, 5 and 15 minute
		// averages.
		String[] fields = new String(Files.readAllBytes(Paths.get("/proc/loadavg")), "US-ASCII").split(" ");
		return new double[] { Double.parseDouble(fields[0]), Double.parseDouble(fields[1]), Double.parseDouble(fields[2]) };
	}

	/** /proc/loadavg rounds to two decimals. */
	private static boolean near(double[] expected, double[] actual) {
		for (int i = 0; i < 3; i++) {
			// The tolerance of 0.006 allows for two-decimal rounding plus a little. For example,
			// 0.52 against 0.5249 passes.
			if (Math.abs(expected[i] - actual[i]) > 0.006) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void loadAverageIsTheSystems() throws Exception {
		double[] before = procLoadAverage();
		double[] loads = reporting.getSystemLoadAverage();
		double[] after = procLoadAverage();
		// The load can change between the reads, so matching either the reading taken before or
		// the one taken after is enough.
		assertTrue(near(before, loads) || near(after, loads), Arrays.toString(loads) + " vs " + Arrays.toString(before));
	}

	@Test
	public void gcWorkRatiosCoverTheCollections() {
		for (int i = 0; i < 3; i++) {
			System.gc();
		}
		double[] work = reporting.getGcWorkTimeRatio();
		double[] fullWork = reporting.getFullGcWorkTimeRatio();
		for (int i = 0; i < 3; i++) {
			assertTrue(work[i] > 0 && work[i] <= 1, String.valueOf(work[i]));
			// Full GC work must also be above 0, which relies on System.gc running full
			// collections.
			assertTrue(fullWork[i] > 0 && fullWork[i] <= 1, String.valueOf(fullWork[i]));
		}
	}
}
