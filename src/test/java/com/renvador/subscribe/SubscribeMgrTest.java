package com.renvador.subscribe;

import static org.junit.Assert.assertEquals;

import com.renvador.TestHosts;
import com.renvador.despatch.DespatchMsg;
import com.renvador.despatch.DespatchQueue;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** J19 and J20: DespatchQueue publishes a tagged message to RabbitMQ, subscribe.SubscribeMgr hands it to its handler. */
public class SubscribeMgrTest {

	static class Got extends SubscribeHandler {
		final BlockingQueue<MsgPackage> got = new LinkedBlockingQueue<MsgPackage>();

		Got(String name) {
			super(name, 1, 100);
		}

		public boolean isSupport(MsgPackage msg) {
			return true;
		}

		public void doHandle(MsgPackage msg) {
			got.add(msg);
		}
	}

	@BeforeClass
	public static void hosts() throws Exception {
		TestHosts.zooKeeper();
	}

	/** Publishes one message with a body of this run only and waits for it (the durable queues may hold older ones). */
	static void publishAndReceive(String tag, Got handler) throws Exception {
		String body = tag + System.nanoTime();
		DespatchQueue.getInstance().putq(0, DespatchMsg.createDespatchMsg(tag, "k", 7, body.getBytes("UTF-8")));
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			MsgPackage msg = handler.got.poll(500, TimeUnit.MILLISECONDS);
			if (msg != null && body.equals(new String(msg.getUnpackData(), "UTF-8"))) {
				assertEquals(7, msg.getMsgType());
				return;
			}
		}
		throw new AssertionError("no message for " + tag);
	}

	@Test
	public void singleConsumer() throws Exception {
		Got handler = new Got("H7_J20_SINGLE_HANDLER");
		SubscribeMgr.getInstance().addHandler(handler, "H7_J20_SINGLE");
		SubscribeMgr.getInstance().init();
		SubscribeMgr.getInstance().start(SubscribeConsts.ChannelType_SINGLE, "h7single");
		publishAndReceive("H7_J20_SINGLE", handler);
	}

	@Test
	public void consumerPerTag() throws Exception {
		Got handler = new Got("H7_J20_MULTI_HANDLER");
		SubscribeMgr.getInstance().addHandler(handler, "H7_J20_MULTI");
		SubscribeMgr.getInstance().init();
		SubscribeMgr.getInstance().start(SubscribeConsts.ChanbelType_MULTIPLE, "h7multi");
		publishAndReceive("H7_J20_MULTI", handler);
	}
}
