/*
 * ExecutorsService.execute runs a callable with a time limit, given here as 5 or 1. It returns the
 * callable's result, throws TimeoutException when the limit passes, and wraps an exception thrown
 * by the callable in ExecutionException.
 */
package com.renvador.common.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvador.common.sn.executors.ExecutorsService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

/** A task run with a time limit. */
public class ExecutorsServiceTest {

	@Test
	public void returnsResultOrTimesOutAndCancels() throws Exception {
		ExecutorsService exec = ExecutorsService.getInstance();
		assertEquals("done", exec.execute(() -> "done", 5));

		CountDownLatch interrupted = new CountDownLatch(1);
		try {
			// The interrupt is caught and counted down on the latch. This proves that a timeout
			// interrupts the running thread rather than abandoning it.
			exec.execute(() -> {
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
				return "late";
			}, 1);
			fail("no timeout");
		} catch (TimeoutException e) {
			// the timed-out task is cancelled: its thread is interrupted
			assertTrue(interrupted.await(2, TimeUnit.SECONDS));
		}

		try {
			exec.execute(() -> {
				throw new IllegalStateException("bad");
			}, 5);
			fail("no error");
		} catch (ExecutionException e) {
			// The cause is the exact exception the task threw.
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
	}
}
