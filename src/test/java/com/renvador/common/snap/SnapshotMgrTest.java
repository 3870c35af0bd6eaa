/*
 * SnapshotMgr is a singleton holding the snapshot directory. Each test points it at a fresh
 * temporary directory and restores the previous one in finally, so other users of the shared
 * instance are not affected. MapSnap writes and reads a HashMap through the Snapshot base class.
 */
package com.renvador.common.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Test;

public class SnapshotMgrTest {

	static class MapSnap extends Snapshot<HashMap<String, String>> {
		public String getSnapName() {
			return "MAP";
		}
	}

	/** The latest .snap file of a key wins, by modification time; other names are ignored. */
	@Test
	public void latestSnapOfKeyIsReadBack() throws Exception {
		SnapshotMgr mgr = SnapshotMgr.getInstance();
		String dir = mgr.getSnapDir();
		try {
			File tmp = Files.createTempDirectory("snap").toFile();
			mgr.setSnapDir(tmp.getPath());
			MapSnap snap = new MapSnap();
			assertNull(mgr.getLatestSnap("MAP"));
			// Four files are written. Only MAP_1.snap and MAP_2.snap are candidates for "MAP":
			// OTHER_3.snap has another prefix and MAP_4.txt another extension.
			for (String name : new String[] { "MAP_1.snap", "MAP_2.snap", "OTHER_3.snap", "MAP_4.txt" }) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("name", name);
				snap.createSnap(name, m);
			}
			long t = System.currentTimeMillis();
			// MAP_1 is made one second old and MAP_2 two seconds old. MAP_1 must therefore win,
			// which shows the choice follows modification time rather than file name.
			new File(tmp, "MAP_1.snap").setLastModified(t - 1000);
			new File(tmp, "MAP_2.snap").setLastModified(t - 2000);
			assertEquals("MAP_1.snap", snap.readSnap(mgr.getLatestSnap("MAP")).get("name"));
			assertEquals("MAP_2.snap", snap.readSnap("MAP_2.snap").get("name"));
			// listSnap is expected to return all four files written.
			assertEquals(4, mgr.listSnap().size());
		} finally {
			mgr.setSnapDir(dir);
		}
	}

	/** An empty snapshot file fails to read, by name and by file, and leaves no file open. */
	@Test
	public void emptySnapshotLeavesNoFileOpen() throws Exception {
		SnapshotMgr mgr = SnapshotMgr.getInstance();
		String dir = mgr.getSnapDir();
		try {
			File tmp = Files.createTempDirectory("snap").toFile();
			mgr.setSnapDir(tmp.getPath());
			File empty = new File(tmp, "EMPTY_1.snap");
			assertTrue(empty.createNewFile());
			// The same failure is checked through both readSnap overloads, by name and by File.
			for (Object read : new Object[] { empty.getName(), empty }) {
				try {
					if (read instanceof File) {
						new MapSnap().readSnap((File) read);
					} else {
						new MapSnap().readSnap((String) read);
					}
					fail();
				} catch (EOFException e) {
					// the stream header is missing
				}
			}
			// On Linux, each /proc/self/fd entry links to a file the process has open. None may
			// point at the empty snapshot, which shows the failed reads closed their streams.
			for (File fd : new File("/proc/self/fd").listFiles()) {
				try {
					assertNotEquals(empty.toPath(), Files.readSymbolicLink(fd.toPath()));
				} catch (java.nio.file.NoSuchFileException e) {
					// the listing's own descriptor
				}
			}
		} finally {
			mgr.setSnapDir(dir);
		}
	}
}
