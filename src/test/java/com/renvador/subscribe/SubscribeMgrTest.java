/*
 * Runs RabbitMQ consumption against a live broker. Two tests publish through DespatchQueue and
 * wait for subscribe.SubscribeMgr, started as a single consumer or as one per tag, to pass the
 * message to a Got handler. The other tests drive ConsumerSimpleMessageListenerContainer directly
 * on queues they create, purge and fill with three messages. ZooKeeper is prepared once for the
 * whole class.
 */
package com.renvador.subscribe;

import static org.junit.Assert.assertEquals;

import com.renvador.TestHosts;
import com.renvador.common.rabbitmq.handler.AutoConsumerHandler;
import com.renvador.common.rabbitmq.handler.ManualConsumerHandler;
import com.renvador.common.rabbitmq.listener.ConsumerSimpleMessageListenerContainer;
import com.renvador.common.rabbitmq.util.RabbitMQAdminUtil;
import com.renvador.common.rabbitmq.util.RabbitMQConnectionFactoryUtil;
import com.renvador.despatch.DespatchMsg;
import com.renvador.despatch.DespatchQueue;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.amqp.AmqpException;
import org.springframework.amqp.core.AcknowledgeMode;
import org.springframework.amqp.core.Message;

/** DespatchQueue publishes a tagged message to RabbitMQ, subscribe.SubscribeMgr hands it to its handler. */
public class SubscribeMgrTest {

	static class Got extends SubscribeHandler {
		/**
		 * Messages the handler accepted, drained by publishAndReceive with a timed poll.
		 */
		final BlockingQueue<MsgPackage> got = new LinkedBlockingQueue<MsgPackage>();

		Got(String name) {
			super(name, 1, 100);
		}

		/**
		 * Accepts every message, so anything routed to this handler lands in got.
		 */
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
		// Older messages are polled and ignored until the body matches or ten seconds pass.
		while (System.currentTimeMillis() < end) {
			MsgPackage msg = handler.got.poll(500, TimeUnit.MILLISECONDS);
			if (msg != null && body.equals(new String(msg.getUnpackData(), "UTF-8"))) {
				// 7 is the type given to createDespatchMsg above, so it must survive the round
				// trip.
				assertEquals(7, msg.getMsgType());
				return;
			}
		}
		throw new AssertionError("no message for " + tag);
	}

	@Test
	public void singleConsumer() throws Exception {
		Got handler = new Got("SUBSCRIBE_SINGLE_HANDLER");
		SubscribeMgr.getInstance().addHandler(handler, "SUBSCRIBE_SINGLE");
		// The handler is added before init and start, so it is already in place when consumption
		// begins.
		SubscribeMgr.getInstance().init();
		SubscribeMgr.getInstance().start(SubscribeConsts.ChannelType_SINGLE, "single");
		publishAndReceive("SUBSCRIBE_SINGLE", handler);
	}

	@Test
	public void consumerPerTag() throws Exception {
		Got handler = new Got("SUBSCRIBE_MULTI_HANDLER");
		SubscribeMgr.getInstance().addHandler(handler, "SUBSCRIBE_MULTI");
		SubscribeMgr.getInstance().init();
		SubscribeMgr.getInstance().start(SubscribeConsts.ChanbelType_MULTIPLE, "multi");
		publishAndReceive("SUBSCRIBE_MULTI", handler);
	}

	@Test
	public void messageOfTagWithoutHandlerIsDropped() {
		// The tag has no handler; the test passes as long as doHandle returns without throwing.
		SubscribeMgr.getInstance().doHandle("SUBSCRIBE_NO_HANDLER", DespatchMsg.createDespatchMsg("SUBSCRIBE_NO_HANDLER", "k", 7, new byte[1]));
	}

	/** An empty queue of this run and a container on it built with the four-argument constructor. */
	static ConsumerSimpleMessageListenerContainer container(String queue) {
		RabbitMQAdminUtil admin = new RabbitMQAdminUtil(RabbitMQConnectionFactoryUtil.getInstance().getConnectionFactory());
		admin.createQueue(queue);
		// Purging leaves only the three messages sent next, which makes the counts below exact.
		admin.getRabbitAdmin().purgeQueue(queue, false);
		for (int i = 0; i < 3; i++) {
			admin.getRabbitTemplate().convertAndSend(queue, DespatchMsg.createDespatchMsg(queue, "k", 7, new byte[1]).getPackData());
		}
		// The container is returned unstarted so each test can set its acknowledge mode and
		// listener first.
		return new ConsumerSimpleMessageListenerContainer(null, new String[] { queue }, 1, RabbitMQConnectionFactoryUtil.getInstance().getConnectionFactory());
	}

	static void await(AtomicInteger count, int n) throws Exception {
		for (int i = 0; i < 100 && count.get() < n; i++) {
			Thread.sleep(100);
		}
		// After the target is reached or ten seconds pass, waits half a second more so that extra
		// deliveries are counted and fail the equality.
		Thread.sleep(500);
		assertEquals(n, count.get());
	}

	@Test
	public void manualHandlerAcknowledgesSoAllAreConsumed() throws Exception {
		final AtomicInteger got = new AtomicInteger();
		ConsumerSimpleMessageListenerContainer c = container("SUBSCRIBE_MANUAL");
		// Each message reaches handlerMessage(Message), which returns true every time, and exactly
		// three deliveries are expected.
		c.setAcknowledgeMode(AcknowledgeMode.MANUAL);
		c.setMessageListener(new ManualConsumerHandler() {
			protected boolean handlerMessage(String exchange, String queueName, MsgPackage msg) {
				return true;
			}

			protected boolean handlerMessage(Message message) {
				got.incrementAndGet();
				return true;
			}
		});
		c.start();
		try {
			await(got, 3);
		} finally {
			c.stop();
		}
	}

	@Test
	public void autoHandlerFailureIsRedelivered() throws Exception {
		final AtomicInteger got = new AtomicInteger();
		ConsumerSimpleMessageListenerContainer c = container("SUBSCRIBE_AUTO");
		c.setMessageListener(new AutoConsumerHandler() {
			protected void handlerMessage(String exchange, String queueName, MsgPackage msg) {
				// Only the first call throws; that message must come back, so three messages give
				// four calls.
				if (got.incrementAndGet() == 1) {
					throw new IllegalStateException("first");
				}
			}
		});
		c.start();
		try {
			await(got, 4);
		} finally {
			c.stop();
		}
	}

	@Test(expected = AmqpException.class)
	public void startOnMissingQueueFails() {
		ConsumerSimpleMessageListenerContainer c = new ConsumerSimpleMessageListenerContainer(null, new String[] { "SUBSCRIBE_NO_QUEUE" },
				1, RabbitMQConnectionFactoryUtil.getInstance().getConnectionFactory());
		// With no retries, start fails at once on a queue that was never created.
		c.setDeclarationRetries(0);
		c.start();
	}
}
