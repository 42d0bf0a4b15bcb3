/*
 * Compares VmXXOptionValue with HotSpotDiagnosticMXBean for one int, one boolean and one double
 * option. For each, it checks both the type code from getDataTape and the typed value. It also
 * checks that an unknown name fails at construction.
 */
package com.sap.jvm.impl.monitor.vm.natives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.management.ManagementFactory;

import org.junit.jupiter.api.Test;

import com.sun.management.HotSpotDiagnosticMXBean;

public class VmXXOptionValueTest {

	private static String jvmValue(String name) {
		// getVMOption gives the value as a string, and each assertion parses it into the type
		// under test.
		return ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).getVMOption(name).getValue();
	}

	@Test
	public void readsOptionsWithTheirTypes() {
		VmXXOptionValue whole = new VmXXOptionValue("MaxHeapFreeRatio");
		assertEquals(VmXXOptionValue.TYPE_INT, whole.getDataTape());
		assertEquals(Long.parseLong(jvmValue("MaxHeapFreeRatio")), whole.getIntValue());

		VmXXOptionValue bool = new VmXXOptionValue("UseCompressedOops");
		assertEquals(VmXXOptionValue.TYPE_BOOLEAN, bool.getDataTape());
		assertEquals(Boolean.parseBoolean(jvmValue("UseCompressedOops")), bool.getBoolValue());

		VmXXOptionValue decimal = new VmXXOptionValue("MaxRAMPercentage");
		assertEquals(VmXXOptionValue.TYPE_DOUBLE, decimal.getDataTape());
		assertEquals(Double.parseDouble(jvmValue("MaxRAMPercentage")), decimal.getDoubleValue());
	}

	@Test
	public void anUnknownOptionThrows() {
		// The failure comes from the constructor itself, so no object ever exists for an unknown
		// option.
		assertThrows(IllegalStateException.class, () -> new VmXXOptionValue("NoSuchOptionAnywhere"));
	}
}
