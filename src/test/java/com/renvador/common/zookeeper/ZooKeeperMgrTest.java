/*
 * Runs ZooKeeperMgr against a live server reached through TestHosts. One test creates persistent,
 * ephemeral and sequential nodes under a root unique to the run, reads children and their values,
 * waits for a listener to fire and deletes a node. The other expires the manager's session from a
 * second client and retries until writes succeed again. The listener's ZooKeeper argument is kept
 * in a one-element array so the test can reuse that client or its session.
 */
package com.renvador.common.zookeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.zookeeper.listener.ZookeeperListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.ZooKeeper;
import org.junit.Test;

public class ZooKeeperMgrTest {

	/** The kinds of create, children with values, delete, a listener firing and LayerConstant. */
	@Test
	public void createsReadsAndNotifies() throws Exception {
		TestHosts.zooKeeper();
		ZooKeeperMgr mgr = ZooKeeperMgr.getInstance();
		// the roots are there as soon as the class is ready, so listeners can read them
		assertTrue(mgr.exists(ZooKeeperConfigMgr.getInstance().getServerrootpath()));
		assertTrue(mgr.exists(ZooKeeperConfigMgr.getInstance().getSubscribeRootpath()));
		// The timestamp keeps the root unique across runs, since persistent nodes outlive the
		// test.
		final String root = "/zktest" + System.currentTimeMillis();
		final CountDownLatch fired = new CountDownLatch(1);
		final ZooKeeper[] client = new ZooKeeper[1];
		assertEquals(root, mgr.createOpenAclUnsafePersistentOfPath(root, "r".getBytes()));
		mgr.registerListener(new ZookeeperListener(root) {
			public void handle(String changePath, ZooKeeper zk) {
				client[0] = zk;
				if (changePath.equals(root + "/a")) {
					fired.countDown();
				}
			}
		});

		assertEquals(root + "/a/b", mgr.createMultiOpenAclUnsafePersistentOfPath(root + "/a/b", "v1".getBytes()));
		// Creating a path that exists returns null rather than throwing, yet the loop below
		// requires b to read v2 afterwards.
		assertNull(mgr.createOpenAclUnsafePersistentOfPath(root + "/a/b", "v2".getBytes()));
		assertEquals(root + "/a/e", mgr.createOpenAclUnsafeEphemeralOfPath(root + "/a/e", "e".getBytes()));
		String seq = mgr.createOpenAclUnsafeEphemeralSequentialOfPath(root + "/a/s-", "s".getBytes());
		// A sequential node gets a ten-digit counter appended to the given prefix.
		assertTrue(seq.matches(root + "/a/s-\\d{10}"));
		assertTrue(fired.await(5, TimeUnit.SECONDS));

		// The first child of root is expected to be a, with its parent set to root and its data
		// reading as its full path.
		List<Path> children = mgr.getChildrenPathAndValue(root, false);
		assertEquals(root, children.get(0).getParent());
		assertEquals("a", children.get(0).getCurrent());
		assertEquals(root + "/a", children.get(0).getCurrentData());
		int values = 0;
		for (Path p : mgr.getChildrenPathAndValue(root + "/a", false)) {
			values += p.getCurrent().equals("b") && p.getCurrentData().equals("v2") ? 1 : 0;
		}
		assertEquals(1, values);

		mgr.createMultiOpenAclUnsafePersistentOfPath(root + "/a/b/leaf", "x".getBytes());
		// With leaf under b, the result is expected to hold one entry, keyed by root/a/b, whose
		// list carries leaf with data x.
		Map<String, List<Path>> layer = LayerConstant.ONE_LAYER.getPathData(client[0], root, false);
		assertEquals(1, layer.size());
		assertEquals("x", layer.get(root + "/a/b").get(0).getCurrentData());

		mgr.delete(root + "/a/e");
		// Deleting an already-deleted node a second time must not throw.
		mgr.delete(root + "/a/e");
		assertFalse(mgr.exists(root + "/a/e"));
		assertTrue(mgr.exists(root + "/a/b"));
	}

	/** An expired session is replaced by a new client, and the manager works again. */
	@Test
	public void expiredSessionIsReplaced() throws Exception {
		TestHosts.zooKeeper();
		ZooKeeperMgr mgr = ZooKeeperMgr.getInstance();
		final ZooKeeper[] client = new ZooKeeper[1];
		// handle must run at once here, because client[0] is read right after to build the twin.
		mgr.doListener(new ZookeeperListener("/") {
			public void handle(String changePath, ZooKeeper zk) {
				client[0] = zk;
			}
		});
		ZooKeeperConfigMgr conf = ZooKeeperConfigMgr.getInstance();
		final CountDownLatch connected = new CountDownLatch(1);
		// Opening a client with the same session id and password attaches it to the manager's
		// session.
		ZooKeeper twin = new ZooKeeper(conf.getIp() + ":" + conf.getPort(), conf.getSessiontimeout(),
				e -> connected.countDown(), client[0].getSessionId(), client[0].getSessionPasswd());
		assertTrue(connected.await(5, TimeUnit.SECONDS));
		// closing the twin ends the shared session, so the manager's client sees it expire
		twin.close();
		String path = "/expired" + System.currentTimeMillis();
		boolean made = false;
		// Up to 100 tries, 100 ms apart, give the manager about ten seconds to replace its client.
		for (int i = 0; i < 100 && !made; i++) {
			Thread.sleep(100);
			try {
				mgr.createOpenAclUnsafePersistentOfPath(path, "x".getBytes());
				made = mgr.exists(path);
			} catch (Exception e) {
				// the old session is gone until the new client connects
			}
		}
		assertTrue(made);
	}
}
