package com.renvador.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SharedUtilTest {

	@Test
	public void schedulerRunsTasksRegisteredBeforeAndAfterStart() throws Exception {
		final CountDownLatch before = new CountDownLatch(2);
		final CountDownLatch after = new CountDownLatch(2);
		TimeScheduler.instance().registerScheduledTask(before::countDown, 0, 50, TimeUnit.MILLISECONDS);
		TimeScheduler.instance().start(1);
		TimeScheduler.instance().registerScheduledTask(after::countDown, 0, 50, TimeUnit.MILLISECONDS);
		assertTrue(before.await(3, TimeUnit.SECONDS));
		assertTrue(after.await(3, TimeUnit.SECONDS));
	}

	@Test
	public void circularQueueDropsTheOldest() {
		CircularQueue<Integer> queue = new CircularQueue<Integer>(3);
		for (int i = 1; i <= 5; i++) {
			queue.enqueue(i);
		}
		List<Integer> all = new ArrayList<Integer>();
		for (Integer i : queue) {
			all.add(i);
		}
		assertEquals("[3, 4, 5]", all.toString());
		assertEquals(3, (int) queue.dequeue());
		queue.dequeue();
		queue.dequeue();
		assertTrue(queue.isEmpty());
		try {
			queue.dequeue();
			throw new AssertionError("an empty queue must refuse dequeue");
		} catch (NoSuchElementException e) {
			// expected
		}
	}
}
