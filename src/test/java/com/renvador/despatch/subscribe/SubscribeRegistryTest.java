package com.renvador.despatch.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

/** J21: subscriptions in ZooKeeper as SubscribeListener shows them in SubscribeMgr. */
public class SubscribeRegistryTest {

	static void await(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100 && !cond.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(cond.call());
	}

	static ChannelItem channel() {
		SubscribeItem item = SubscribeMgr.getInstance().getSubscribeItem("H7_J21");
		return item == null ? null : item.getChannelItemByChannelName("CLUSTER:SEQUENCE:h7");
	}

	static Map<String, SubscribeItem> snapshot(String channelName) {
		SubscribeItem item = new SubscribeItem();
		item.setDataTag("H7_J21_SWAP");
		ChannelItem channel = new ChannelItem();
		channel.setChannelName(channelName);
		item.addChannelItem(channel);
		return Collections.singletonMap("H7_J21_SWAP", item);
	}

	@Test
	public void snapshotSwappingChannelsKeepsTheNewOne() throws Exception {
		TestHosts.zooKeeper();
		SubscribeMgr mgr = SubscribeMgr.getInstance();
		mgr.updateSubscribeItem(snapshot("SIMPLE::h7old"));
		mgr.updateSubscribeItem(snapshot("SIMPLE::h7new"));
		assertTrue(mgr.getSubscribeItem("H7_J21_SWAP").getChannelItemByChannelName("SIMPLE::h7old").isDelete());
		assertTrue(mgr.getSubscribeItem("H7_J21_SWAP").getChannelItemByChannelName("SIMPLE::h7new") != null);
	}

	@Test
	public void subscribeAndUnsubscribeSeenByListener() throws Exception {
		TestHosts.zooKeeper();
		SubscribeMgr mgr = SubscribeMgr.getInstance();
		String a = "mina#127.0.0.1:19701", b = "mina#127.0.0.1:19702";
		mgr.subscribeOfEphemeral("H7_J21", "h7", a, "CLUSTER", "SEQUENCE");
		mgr.subscribeOfEphemeral("H7_J21", "h7", b, "CLUSTER", "SEQUENCE");
		await(() -> channel() != null && channel().getUrl().size() == 2);
		assertEquals("CLUSTER", channel().getDespatchChannelType());
		assertEquals("SEQUENCE", channel().getClusterSelector());

		mgr.unsubscribe("H7_J21", "h7", a, "CLUSTER", "SEQUENCE");
		await(() -> channel().getUrl().size() == 1);
		assertEquals(Collections.singletonList(b), channel().getUrl());
		assertTrue(!channel().isDelete());

		mgr.unsubscribe("H7_J21", "h7", b, "CLUSTER", "SEQUENCE");
		await(() -> channel().isDelete());
		assertTrue(mgr.getSubscribeItem("H7_J21").isChange());
	}
}
