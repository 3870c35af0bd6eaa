/*
 * Checks Queue and SequenceQueue by overriding svc with a worker loop that takes items with getq
 * and never returns. Items may be queued before start, and start names the queue and sets its
 * worker count. SequenceQueue must hand every item of one key to the same worker, in the order the
 * items were put.
 */
package com.renvador.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class QueueTest {

	@Test
	public void itemsPutBeforeStartAreServedByTheWorkers() throws Exception {
		final CountDownLatch done = new CountDownLatch(3);
		final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
		Queue<String> queue = new Queue<String>() {
			public void svc() {
				while (true) {
					// The test relies on getq waiting for an item; the loop never ends, so the
					// workers stay alive for as long as the JVM runs.
					seen.add(getq());
					done.countDown();
				}
			}
		};
		queue.putq("a");
		queue.start("QueueTest-plain", 2, 100);
		queue.putq("b");
		queue.putq("c");
		assertTrue(done.await(5, TimeUnit.SECONDS));
		Collections.sort(seen);
		assertEquals("[a, b, c]", seen.toString());
		// Starting also registers the queue under its name for MML.
		assertTrue(QueueMMLMgr.getInstance().isRegisterQueueMML("QueueTest-plain"));
		assertEquals(0, queue.getQueueStatus().get(0).getSize());
	}

	@Test
	public void sequenceQueueKeepsTheOrderOfEachKey() throws Exception {
		final int keys = 7, perKey = 200;
		// 7 keys times 200 items, plus one item with no key, gives 1401 countdowns.
		final CountDownLatch done = new CountDownLatch(keys * perKey + 1);
		final Map<Integer, List<Integer>> byKey = new ConcurrentHashMap<Integer, List<Integer>>();
		final Map<Integer, String> workerOfKey = new ConcurrentHashMap<Integer, String>();
		final List<String> mixed = Collections.synchronizedList(new ArrayList<String>());
		SequenceQueue<int[]> queue = new SequenceQueue<int[]>() {
			public void svc() {
				while (true) {
					int[] item = getq();
					String worker = Thread.currentThread().getName();
					// The first worker seen for a key is recorded, and any later item of that key
					// on another thread lands in mixed.
					workerOfKey.putIfAbsent(item[0], worker);
					if (!worker.equals(workerOfKey.get(item[0]))) {
						mixed.add(item[0] + "@" + worker);
					}
					byKey.computeIfAbsent(item[0], k -> Collections.synchronizedList(new ArrayList<Integer>())).add(item[1]);
					done.countDown();
				}
			}
		};
		// Key 3 gets -1 before start and skips i = 0 in the loop, so it runs -1, 1 to 199, then
		// 200, and must still arrive sorted.
		queue.putq(3, new int[] { 3, -1 });
		queue.start("QueueTest-sequence", 3, 1000);
		for (int i = 0; i < perKey; i++) {
			for (int k = 0; k < keys; k++) {
				if (k != 3 || i > 0) {
					queue.putq(k, new int[] { k, i });
				}
			}
		}
		queue.putq(3, new int[] { 3, perKey });
		queue.putq(new int[] { 99, 0 }); // no key: still served
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertTrue(mixed.toString(), mixed.isEmpty());
		for (int k = 0; k < keys; k++) {
			List<Integer> got = byKey.get(k);
			List<Integer> sorted = new ArrayList<Integer>(got);
			Collections.sort(sorted);
			assertEquals("key " + k, sorted, got);
		}
		// Seven keys spread over three workers must reach all three.
		assertEquals(3, new java.util.HashSet<String>(workerOfKey.values()).size());
	}
}
