/*
 * Checks how SubscribeMgr reflects subscriptions. One test feeds two snapshots straight into
 * updateSubscribeItem. The other writes and removes ephemeral subscriptions in ZooKeeper and polls
 * until SubscribeListener's view catches up. Lookups go through channel(), which returns null
 * until both the tag and the channel name exist.
 */
package com.renvador.despatch.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Subscriptions in ZooKeeper as SubscribeListener shows them in SubscribeMgr. */
public class SubscribeRegistryTest {

	static void await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(cond.call());
	}

	static ChannelItem channel() {
		SubscribeItem item = SubscribeMgr.getInstance().getSubscribeItem("REGISTRY");
		// The name joins the channel type, the selector and the subscriber name that
		// subscribeOfEphemeral is given below.
		return item == null ? null : item.getChannelItemByChannelName("CLUSTER:SEQUENCE:registry");
	}

	static Map<String, SubscribeItem> snapshot(String channelName) {
		SubscribeItem item = new SubscribeItem();
		item.setDataTag("REGISTRY_SWAP");
		ChannelItem channel = new ChannelItem();
		channel.setChannelName(channelName);
		item.addChannelItem(channel);
		return Collections.singletonMap("REGISTRY_SWAP", item);
	}

	@Test
	public void snapshotSwappingChannelsKeepsTheNewOne() throws Exception {
		TestHosts.zooKeeper();
		SubscribeMgr mgr = SubscribeMgr.getInstance();
		// The second snapshot holds only the new channel; the old one must remain in the item,
		// flagged deleted, instead of disappearing.
		mgr.updateSubscribeItem(snapshot("SIMPLE::old"));
		mgr.updateSubscribeItem(snapshot("SIMPLE::new"));
		assertTrue(mgr.getSubscribeItem("REGISTRY_SWAP").getChannelItemByChannelName("SIMPLE::old").isDelete());
		assertTrue(mgr.getSubscribeItem("REGISTRY_SWAP").getChannelItemByChannelName("SIMPLE::new") != null);
	}

	@Test
	public void subscribeAndUnsubscribeSeenByListener() throws Exception {
		TestHosts.zooKeeper();
		SubscribeMgr mgr = SubscribeMgr.getInstance();
		String a = "mina#127.0.0.1:19701", b = "mina#127.0.0.1:19702";
		mgr.subscribeOfEphemeral("REGISTRY", "registry", a, "CLUSTER", "SEQUENCE");
		// Two urls under one subscriber name make one channel that lists both.
		mgr.subscribeOfEphemeral("REGISTRY", "registry", b, "CLUSTER", "SEQUENCE");
		await(() -> channel() != null && channel().getUrl().size() == 2);
		assertEquals("CLUSTER", channel().getDespatchChannelType());
		assertEquals("SEQUENCE", channel().getClusterSelector());

		mgr.unsubscribe("REGISTRY", "registry", a, "CLUSTER", "SEQUENCE");
		await(() -> channel().getUrl().size() == 1);
		assertEquals(Collections.singletonList(b), channel().getUrl());
		// With one url left, the channel stays live; removing the last one must flag it deleted
		// and mark the item as changed.
		assertTrue(!channel().isDelete());

		mgr.unsubscribe("REGISTRY", "registry", b, "CLUSTER", "SEQUENCE");
		await(() -> channel().isDelete());
		assertTrue(mgr.getSubscribeItem("REGISTRY").isChange());
	}
}
