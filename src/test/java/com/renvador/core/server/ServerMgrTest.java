/*
 * Checks server discovery through ServerMgr and server selection through ServerTagPropertyMgr and
 * ConsistentHash. Registrations go to ZooKeeper and reach the managers asynchronously, so the
 * tests poll with await. Each tag carries RUN so runs against the same ZooKeeper do not see each
 * other's servers. One test runs update in a loop on a second thread while the main thread reads,
 * and the last test uses a ConsistentHash ring with no ZooKeeper at all.
 */
package com.renvador.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.core.AppStarter;
import com.renvador.core.server.algorithm.ServerTagPropertyMgr;
import com.renvador.core.server.entity.RegisterItem;
import com.renvador.core.server.entity.ServerProperty;
import com.renvador.despatch.channel.selector.ConsistentHash;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ServerMgrTest {
	/**
	 * A base-36 timestamp shared by every test in the class, which makes the tags unique per run.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls up to 100 times, 50 ms apart (about five seconds), then asserts once more so a
		// timeout fails on the condition's final value.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	private static void register(String tag, String name, String val) throws Exception {
		// Gives the server the same value under three property names, one for each selection
		// strategy tested below.
		ServerMgr.getInstance().register(tag, name, ServerProperty.create("addr", val),
				ServerProperty.create("hash", val), ServerProperty.create("rand", val));
	}

	/** The started server and a second registration are seen through discovery, only online ones count. */
	@Test
	public void registrationsAreDiscovered() throws Exception {
		final AppStarter app = TestHosts.server();
		final String tag = "DISCOVERY" + RUN;
		ServerMgr.getInstance().register(tag, "a", ServerProperty.create("port", "19310"));
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "port", true).size() == 1);
		ServerMgr.getInstance().addServerProperty(tag, "a", "mml", "mina#127.0.0.1:19311");
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "mml", true).size() == 1);
		ServerMgr.getInstance().register(tag, "b", ServerProperty.create("port", "19312"));
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "port", true).size() == 2);
		// Removing isOnline takes b out of the online view only: the online count falls to 1 while
		// the false flag still counts both servers.
		ZooKeeperMgr.getInstance().delete("/server/" + tag + "/b/isOnline");
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "port", true).size() == 1);
		assertEquals(2, ServerMgr.getInstance().getPropertysOfServers(tag, "port", false).size());
		assertEquals(Arrays.asList("19310"), ServerMgr.getInstance().getPropertysOfServers(tag, "port", true));
		assertEquals(Arrays.asList("mina#127.0.0.1:19311"), ServerMgr.getInstance().getPropertysOfServers(tag, "mml", true));
		assertEquals(2, ServerMgr.getInstance().getServer(tag).getServerInfoList().size());
		// The started app registers under its own svrType, and its ip property is expected among
		// the online servers.
		await(() -> ServerMgr.getInstance().getServer(app.svrType) != null);
		assertNotNull(ServerMgr.getInstance().getPropertysOfServers(app.svrType, "ip", true).get(0));
	}

	/** Each strategy picks among the registered servers, and a new server joins the cycle. */
	@Test
	public void strategiesPickAmongServers() throws Exception {
		TestHosts.zooKeeper();
		final String tag = "PICK" + RUN;
		Set<String> all = new HashSet<String>(Arrays.asList("s1", "s2", "s3"));
		for (String s : all) {
			register(tag, s, s);
		}
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "rand", true).size() == 3);
		ServerTagPropertyMgr mgr = ServerTagPropertyMgr.getInstance();
		Set<String> round = new HashSet<String>();
		// Three SEQUENCE picks over three servers must cover all three, so the selector cycles
		// instead of repeating.
		for (int i = 0; i < 3; i++) {
			round.add(mgr.get(tag, "addr", "SEQUENCE", null));
		}
		assertEquals(all, round);
		String first = mgr.get(tag, "hash", "CONSISTENT_HASH", "key-1");
		assertTrue(all.contains(first));
		// The same key must keep mapping to the same server.
		for (int i = 0; i < 5; i++) {
			assertEquals(first, mgr.get(tag, "hash", "CONSISTENT_HASH", "key-1"));
		}
		assertTrue(all.contains(mgr.get(tag, "rand", "RANDOM", null)));

		register(tag, "s4", "s4");
		// Waits until the selector's own view holds four addresses. With no strategy named, four
		// picks must then reach four distinct servers.
		await(() -> mgr.getPropertysOfServers(tag, "addr").size() == 4);
		round.clear();
		for (int i = 0; i < 4; i++) {
			round.add(mgr.get(tag, "addr", null, null));
		}
		assertEquals(4, round.size());
	}

	/** Lookups never miss a registered server while the registry and the selector cache are refreshed. */
	@Test
	public void lookupsDuringRefreshFindTheServer() throws Exception {
		TestHosts.zooKeeper();
		final String tag = "REFRESH" + RUN;
		register(tag, "s1", "s1");
		await(() -> ServerMgr.getInstance().getPropertysOfServers(tag, "addr", true).size() == 1);
		// A registry holding only this tag's current entry, handed to update on every round.
		final Map<String, RegisterItem> registry = Collections.singletonMap(tag, ServerMgr.getInstance().getServer(tag));
		final AtomicBoolean done = new AtomicBoolean();
		new Thread(() -> {
			// 300000 rounds of replacing the registry and refreshing the selector cache with null.
			for (int i = 0; i < 300000; i++) {
				ServerMgr.getInstance().update(registry);
				ServerTagPropertyMgr.getInstance().update(null);
			}
			done.set(true);
		}).start();
		// Reads run on the main thread for as long as the updater works, so any read that lands
		// between a replace and a refill and finds no server fails the test.
		while (!done.get()) {
			assertEquals(1, ServerMgr.getInstance().getPropertysOfServers(tag, "addr", true).size());
			assertEquals("s1", ServerTagPropertyMgr.getInstance().get(tag, "addr", "RANDOM", null));
		}
	}

	/** Removing a node from the ring moves only the keys that were on it. */
	@Test
	public void consistentHashMovesOnlyRemovedKeys() {
		List<String> nodes = Arrays.asList("n1", "n2", "n3");
		ConsistentHash<String> ring = new ConsistentHash<String>(new ConsistentHash.HashFunction(), 100, nodes);
		String[] before = new String[200];
		for (int i = 0; i < before.length; i++) {
			before[i] = ring.get("k" + i);
		}
		ring.remove("n2");
		for (int i = 0; i < before.length; i++) {
			String now = ring.get("k" + i);
			// Keys that sat on n2 must move to another node, and every other key must stay where
			// it was.
			assertTrue(before[i].equals("n2") ? !now.equals("n2") : now.equals(before[i]));
		}
		ring.remove("n1");
		ring.remove("n3");
		// Once every node is removed, the ring returns null rather than throwing.
		assertEquals(null, ring.get("k0"));
	}
}
