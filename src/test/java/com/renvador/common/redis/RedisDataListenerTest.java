/*
 * Needs ZooKeeper from TestHosts. The first test starts RedisDataListener and subscribes under
 * REDIS_LISTENER. It waits for SubscribeMgr to hold the subscription, builds its despatch channel,
 * queues a DespatchMsg on it and waits until the handler receives the same body and type. The
 * second test registers an ephemeral and a persistent subscription, checks that repeating either
 * one throws, and removes both.
 */
package com.renvador.common.redis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renvador.TestHosts;
import com.renvador.common.listener.DataHandler;
import com.renvador.common.listener.RedisDataListener;
import com.renvador.despatch.ChannelQueueMgr;
import com.renvador.despatch.DespatchChannelMgr;
import com.renvador.despatch.DespatchMsg;
import com.renvador.despatch.subscribe.SubscribeItem;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A REDIS channel built from RedisDataListener's subscription pushes to the Redis list the listener pops. */
public class RedisDataListenerTest {

	@Test
	public void redisChannelToRedisDataListener() throws Exception {
		TestHosts.zooKeeper();
		final BlockingQueue<MsgPackage> got = new LinkedBlockingQueue<MsgPackage>();
		RedisDataListener listener = RedisDataListener.getInstance();
		// The same name appears as the subscriber in the second test's unsubscribe call.
		listener.setLinsterName("REDIS_LISTENER_QUEUE");
		listener.start();
		listener.makeSubscribe("REDIS_LISTENER", new DataHandler() {
			public void handle(MsgPackage data) {
				got.add(data);
			}
		});
		SubscribeItem item = null;
		// The subscription reaches SubscribeMgr asynchronously, so this polls for up to ten
		// seconds (100 × 100 ms).
		for (int i = 0; i < 100 && item == null; i++) {
			Thread.sleep(100);
			item = SubscribeMgr.getInstance().getSubscribeItem("REDIS_LISTENER");
		}
		DespatchChannelMgr.getInstance().handleSubscribeItem(item);
		// System.nanoTime makes the body unique, so messages left by earlier runs can be told
		// apart and skipped.
		String body = "redis" + System.nanoTime();
		ChannelQueueMgr.getInstance().addToQueue(item.getChannelItemList().get(0),
				DespatchMsg.createDespatchMsg("REDIS_LISTENER", "k", 5, body.getBytes()));
		// the list may hold items of an earlier run
		for (MsgPackage msg = got.poll(5, TimeUnit.SECONDS); ; msg = got.poll(5, TimeUnit.SECONDS)) {
			if (body.equals(new String(msg.getUnpackData()))) {
				// The message type 5 given to createDespatchMsg survives the trip through the
				// channel.
				assertEquals(5, msg.getMsgType());
				return;
			}
		}
	}

	@Test
	public void failedSubscribesReachTheCaller() throws Exception {
		TestHosts.zooKeeper();
		RedisDataListener listener = RedisDataListener.getInstance();
		listener.setLinsterName("REDIS_LISTENER_QUEUE");
		String tag = "REDIS_REFUSED_" + System.nanoTime();
		listener.makeSubscribe("SUBSCRIBER", tag, "REDIS", "");
		listener.makeSubscribePersistent(tag);
		try {
			// the same subscription again is refused
			try {
				listener.makeSubscribe("SUBSCRIBER", tag, "REDIS", "");
				fail("ephemeral");
			} catch (RuntimeException e) {
			}
			try {
				listener.makeSubscribePersistent(tag);
				fail("persistent");
			} catch (RuntimeException e) {
			}
		} finally {
			// Both registrations are removed, so the unique tag leaves no subscription behind.
			SubscribeMgr.getInstance().unsubscribe(tag, "SUBSCRIBER", "REDIS_LISTENER_QUEUE", "REDIS", "");
			SubscribeMgr.getInstance().unsubscribe(tag, "REDIS_LISTENER_QUEUE", "REDIS_LISTENER_QUEUE", "REDIS", "");
		}
	}
}
