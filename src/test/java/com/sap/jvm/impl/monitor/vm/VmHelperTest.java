/*
 * Starts a thread that waits on a latch, so it is surely alive while checked. Then checks that
 * VmHelper lists the ids of that thread and the current one, and maps each id back to the very
 * same Thread object.
 */
package com.sap.jvm.impl.monitor.vm;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

public class VmHelperTest {

	@Test
	public void findsThreadsByTheirIds() throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		Thread started = new Thread(() -> {
			try {
				done.await();
			} catch (InterruptedException e) {
				// ends the thread
			}
		});
		started.start();
		try {
			long[] ids = VmHelper.getAllThreadIds();
			// Sorted first, because binarySearch needs a sorted array.
			Arrays.sort(ids);
			assertTrue(Arrays.binarySearch(ids, Thread.currentThread().getId()) >= 0);
			assertTrue(Arrays.binarySearch(ids, started.getId()) >= 0);
			assertSame(started, VmHelper.getThread(started.getId()));
			assertSame(Thread.currentThread(), VmHelper.getThread(Thread.currentThread().getId()));
			// An id that no thread has gives null.
			assertNull(VmHelper.getThread(Long.MAX_VALUE));
		} finally {
			// Releasing the latch and joining inside finally ends the thread even when an
			// assertion fails.
			done.countDown();
			started.join();
		}
	}
}
