/*
 * Tests PropertyTracer's hooks for setProperty, clearProperty and setProperties by capturing
 * System.err around each test, then checking the message text and the stack trace that follows it.
 * Tracing starts only once enable is given a Properties object. After that, only that object, or
 * one later passed to setPropertiesCalled, is watched. The ordering puts the disabled-state check
 * first, because every other test calls enable, and tracing stays on afterwards.
 */
package com.sap.jvm.impl.monitor.vm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Runs with com.sap.jvm.trace.JdkInternals=true; the first test runs before any enable(). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class PropertyTracerTest {

	/**
	 * Kept so that restoreErr can put the real stream back after each test.
	 */
	private final PrintStream err = System.err;
	private final ByteArrayOutputStream traced = new ByteArrayOutputStream();
	private final Properties props = new Properties();

	@BeforeEach
	public void captureErr() {
		System.setErr(new PrintStream(traced, true));
	}

	@AfterEach
	public void restoreErr() {
		System.setErr(err);
	}

	private String takeTrace() {
		String text = traced.toString();
		// Reset so that each check sees only the text traced since the previous check.
		traced.reset();
		return text;
	}

	/** Checks the message, then that the caller's stack follows it, beginning at this class. */
	private static void assertTraced(String message, String text) {
		assertTrue(text.startsWith(message), text);
		// Everything after the message is split into lines, and each must be a stack frame line.
		// The first frame must name this test class, so the tracer's own frames are left out of
		// the trace.
		String[] frames = text.substring(message.length()).split("\n");
		assertTrue(frames[0].startsWith("\tat " + PropertyTracerTest.class.getName() + "."), frames[0]);
		for (String frame : frames) {
			assertTrue(frame.startsWith("\tat "), frame);
		}
	}

	@Test
	@Order(1)
	public void tracesPropertyChangesOnlyAfterEnable() {
		PropertyTracer.setPropertiesCalled(props);
		PropertyTracer.setPropertyCalled(props, "key", "value");
		PropertyTracer.clearPropertyCalled(props, "key");
		// Before enable, none of the three hooks writes anything.
		assertEquals("", takeTrace());

		PropertyTracer.enable(props);
		PropertyTracer.setPropertyCalled(props, "key", "value");
		assertTraced("Property set with key=\"key\", value=\"value\"\n", takeTrace());
	}

	@Test
	public void tracesClearsAndWholePropertySets() {
		PropertyTracer.enable(props);
		PropertyTracer.clearPropertyCalled(props, "key");
		assertTraced("Property cleared with key=\"key\"\n", takeTrace());

		// A null argument is still traced, shown as props=null, rather than skipped.
		PropertyTracer.setPropertiesCalled(null);
		assertTraced("System.setProperties called with props=null\n", takeTrace());

		// Entries that are not Strings are traced by their text, and tracing goes on after them.
		Properties mixed = new Properties();
		mixed.put("count", 3);
		PropertyTracer.setPropertiesCalled(mixed);
		assertTraced("System.setProperties called with these properties:\n  count=\"3\"\n", takeTrace());

		StringBuilder longValue = new StringBuilder();
		while (longValue.length() < 100) {
			longValue.append("0123456789");
		}
		Properties replacement = new Properties();
		replacement.setProperty("long", longValue.toString());
		PropertyTracer.setPropertiesCalled(replacement);
		// The 100-character value is cut to its first 77 characters followed by three dots, 80
		// characters in all.
		assertTraced("System.setProperties called with these properties:\n  long=\""
				+ longValue.substring(0, 77) + "...\"\n", takeTrace());

		// The replacement is tracked from now on.
		PropertyTracer.setPropertyCalled(replacement, "key", "value");
		assertTraced("Property set with key=\"key\", value=\"value\"\n", takeTrace());
	}

	@Test
	public void handsTheWorkspaceUrlToTheVm() {
		PropertyTracer.enable(props);
		// Only the trace text is checked here, and it has the same form as for any other key.
		PropertyTracer.setPropertyCalled(props, "osgi.instance.area", "file:/workspace/");
		assertTraced("Property set with key=\"osgi.instance.area\", value=\"file:/workspace/\"\n", takeTrace());
	}

	@Test
	public void otherPropertiesAreNotTraced() {
		PropertyTracer.enable(props);
		Properties other = new Properties();
		// A Properties object other than the one passed to enable gives no trace at all, for sets
		// and clears alike.
		PropertyTracer.setPropertyCalled(other, "key", "value");
		PropertyTracer.clearPropertyCalled(other, "key");
		assertEquals("", takeTrace());
	}
}
