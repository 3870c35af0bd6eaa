/*
 * Exercises four shared helpers on their own: the singleton TimeScheduler running periodic tasks
 * added on either side of start, a fixed-capacity CircularQueue that overwrites its oldest
 * entries, the day level of two DateUtil classes under a zone west of UTC, and FileUtil zipping a
 * folder. Each test builds its own inputs. The date test changes the JVM default zone and restores
 * it in finally, so later tests see the original zone again.
 */
package com.renvador.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvador.common.file.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;

public class SharedUtilTest {

	@Test
	public void schedulerRunsTasksRegisteredBeforeAndAfterStart() throws Exception {
		final CountDownLatch before = new CountDownLatch(2);
		final CountDownLatch after = new CountDownLatch(2);
		// Each latch needs two runs of its task, so with no initial delay and a 50 ms period the
		// task must fire at least twice within the 3 second wait. One task is registered before
		// start(1) and one after, so both registration paths are covered.
		TimeScheduler.instance().registerScheduledTask(before::countDown, 0, 50, TimeUnit.MILLISECONDS);
		TimeScheduler.instance().start(1);
		TimeScheduler.instance().registerScheduledTask(after::countDown, 0, 50, TimeUnit.MILLISECONDS);
		assertTrue(before.await(3, TimeUnit.SECONDS));
		assertTrue(after.await(3, TimeUnit.SECONDS));
	}

	@Test
	public void circularQueueDropsTheOldest() {
		// Capacity 3 with 1 to 5 enqueued: 4 evicts 1 and 5 evicts 2, leaving 3, 4, 5, which
		// iteration returns oldest first.
		CircularQueue<Integer> queue = new CircularQueue<Integer>(3);
		for (int i = 1; i <= 5; i++) {
			queue.enqueue(i);
		}
		List<Integer> all = new ArrayList<Integer>();
		for (Integer i : queue) {
			all.add(i);
		}
		assertEquals("[3, 4, 5]", all.toString());
		// Dequeue takes from the oldest end, so 3 comes out first, and two more calls empty the
		// queue.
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

	/** West of UTC, in the evening when UTC is already on the next day, the day level starts at local midnight. */
	@Test
	public void dayLevelStartsAtLocalMidnightWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// set before either DateUtil reads its zone offset
		TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date evening = f.parse("2024-01-10 21:00");
			// At GMT-5, 21:00 on the 10th is 02:00 UTC on the 11th, so this passes only if the
			// result is local midnight of the 10th and not a midnight taken in UTC.
			assertEquals("2024-01-10 00:00", f.format(DateUtil.getRelativeDate(evening, 0, 6)));
			assertEquals("2024-01-10 00:00",
					f.format(com.renvador.archive.atomtask.file.DateUtil.getRelativeDate(evening, 0, 6)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** A folder in a folder with a dot is zipped beside itself; files of one name in its subfolders keep their paths. */
	@Test
	public void zipKeepsTheFolderPaths() throws Exception {
		// The parent folder's name has a dot, and the archive is expected as day.zip inside rep.d,
		// beside the zipped folder.
		File dir = new File(Files.createTempDirectory("zip").toFile(), "rep.d/day");
		for (String sub : new String[] { "x", "yy" }) {
			new File(dir, sub).mkdirs();
			// Each a.txt holds its subfolder's name, so sizes 1 and 2 tell the two same-named
			// entries apart.
			Files.write(new File(dir, sub + "/a.txt").toPath(), sub.getBytes());
		}
		assertTrue(FileUtil.instance().zip(dir.getPath(), null));
		try (ZipFile zip = new ZipFile(new File(dir.getParentFile(), "day.zip"))) {
			assertEquals(1, zip.getEntry("x/a.txt").getSize());
			assertEquals(2, zip.getEntry("yy/a.txt").getSize());
		}
	}
}
