/*
 * Drives the despatch path end to end through a mina listener on a local port. Subscriptions made
 * through PassiveDataListener and SubscribeMgr become channels, and messages enter either through
 * DespatchQueue.putq or through despatch. The handler records each body it receives in got.
 * Acknowledgement is checked through the serial numbers ChannelQueueMgr reports for a channel, and
 * resend is triggered by calling the scheduled checks directly. The listener and handler are set
 * up once for the class, so got accumulates across tests and each test uses bodies of its own.
 */
package com.renvador.despatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.listener.DataHandler;
import com.renvador.common.listener.PassiveDataListener;
import com.renvador.despatch.channel.ClusterChannel;
import com.renvador.despatch.queue.ChannelCQueue;
import com.renvador.despatch.subscribe.ChannelItem;
import com.renvador.despatch.subscribe.SubscribeItem;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

/** Channels built from the subscriptions deliver to PassiveDataListener, which acknowledges; unacknowledged messages are resent. */
public class DespatchChannelTest {

	static final String URL = "mina#127.0.0.1:19710";
	/** bodies in the order received; "lost" fails in its first handling and "never" in every one, so these are not acknowledged */
	static final List<String> got = Collections.synchronizedList(new ArrayList<String>());

	@BeforeClass
	public static void listen() throws Exception {
		TestHosts.zooKeeper();
		PassiveDataListener.getInstance().start(URL);
		PassiveDataListener.getInstance().addHandler(new DataHandler() {
			public void handle(MsgPackage data) {
				String body = new String(data.getUnpackData());
				got.add(body);
				// && binds tighter than ||, so never throws every time and lost throws only while
				// it has been seen once; a throw leaves that message unacknowledged.
				if (body.equals("never") || body.equals("lost") && Collections.frequency(got, "lost") == 1) {
					throw new IllegalStateException("lost");
				}
			}
		});
	}

	static void await(Callable<Boolean> cond) throws Exception {
		// Up to 100 checks, 100 ms apart, then one last assertion.
		for (int i = 0; i < 100 && !cond.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(cond.call());
	}

	static int count(String body) {
		return Collections.frequency(got, body);
	}

	/** What DespatchQueue.doDespatch does for a message of the tag: channels from the subscription, then their queues. */
	static void despatch(String tag, String... bodies) throws Exception {
		SubscribeItem item = SubscribeMgr.getInstance().getSubscribeItem(tag);
		// Channels are rebuilt only when the subscription is flagged as changed.
		if (item.isChange()) {
			DespatchChannelMgr.getInstance().handleSubscribeItem(item);
		}
		for (String body : bodies) {
			// Each body is queued on every channel of the tag.
			for (ChannelItem channel : item.getChannelItemList()) {
				ChannelQueueMgr.getInstance().addToQueue(channel, DespatchMsg.createDespatchMsg(tag, body, 3, body.getBytes()));
			}
		}
	}

	/** What an application does: DespatchQueue hands each message to the tag's channels (and to RabbitMQ). */
	static void putq(String tag, String... bodies) {
		for (String body : bodies) {
			DespatchQueue.getInstance().putq(0, DespatchMsg.createDespatchMsg(tag, body, 3, body.getBytes()));
		}
	}

	static boolean acknowledged(String channel, long... sns) {
		List<Long> res = new ArrayList<Long>();
		// Gathers the serial numbers the channel reports as answered. The result is true only if
		// each given number is among them, so no numbers at all gives true.
		for (Long sn : ChannelQueueMgr.getInstance().getResponseList(channel)) {
			res.add(sn);
		}
		for (long sn : sns) {
			if (!res.contains(sn)) {
				return false;
			}
		}
		return true;
	}

	static void subscribed(String tag, int urls) throws Exception {
		// Waits until the tag is known and its first channel lists the expected number of peer
		// urls.
		await(() -> SubscribeMgr.getInstance().getSubscribeItem(tag) != null
				&& SubscribeMgr.getInstance().getSubscribeItem(tag).getChannelItemList().get(0).getUrl().size() == urls);
	}

	@Test
	public void simpleChannelResendsWhatWasNotAcknowledgedAfterPeerCameBack() throws Exception {
		PassiveDataListener listener = PassiveDataListener.getInstance();
		listener.makeSubscribe("despatchSimple", "DESPATCH_SIMPLE", "SIMPLE", "");
		subscribed("DESPATCH_SIMPLE", 1);
		putq("DESPATCH_SIMPLE", "ok1", "lost", "ok2");
		await(() -> count("ok2") == 1);
		// slots 1..3 of the channel's ring carry serial numbers 1..3; "lost" (2) was not acknowledged
		await(() -> acknowledged("SIMPLE::despatchSimple", 1, 3));
		assertTrue(!acknowledged("SIMPLE::despatchSimple", 2));

		// With the listener stopped, after cannot be delivered, and half a second later it still
		// has not arrived.
		listener.stop();
		Thread.sleep(500);
		putq("DESPATCH_SIMPLE", "after");
		Thread.sleep(500);
		assertEquals(0, count("after"));
		listener.start(URL);
		// the scheduled checks, run now
		DespatchChannelMgr.getInstance().activeCheck();
		FailureHandleSvc.getInstance().activeCheck();
		await(() -> count("after") == 1);
		// lost arrives a second time through resend and succeeds then, while ok1 and ok2 are not
		// sent again; after takes serial number 4.
		assertEquals(2, count("lost"));
		assertEquals(1, count("ok1"));
		assertEquals(1, count("ok2"));
		await(() -> acknowledged("SIMPLE::despatchSimple", 1, 2, 3, 4));
	}

	@Test
	public void clusterChannelSkipsDeadNodeAndResendsOnce() throws Exception {
		PassiveDataListener.getInstance().makeSubscribe("despatchCluster", "DESPATCH_CLUSTER", "CLUSTER", "SEQUENCE");
		// A second url that nothing listens on gives the cluster a dead node beside the live
		// listener.
		SubscribeMgr.getInstance().subscribeOfEphemeral("DESPATCH_CLUSTER", "despatchCluster", "mina#127.0.0.1:19711", "CLUSTER", "SEQUENCE");
		subscribed("DESPATCH_CLUSTER", 2);
		despatch("DESPATCH_CLUSTER", "never", "c1", "c2", "c3");
		await(() -> count("never") > 0 && count("c1") > 0 && count("c2") > 0 && count("c3") > 0);
		// never went first and is always rejected, so only serial numbers 2 to 4, for c1 to c3,
		// are expected as answered.
		await(() -> acknowledged("CLUSTER:SEQUENCE:despatchCluster", 2, 3, 4));
		// the failure on the dead node was handed to resend at once; the scheduled check must not resend again
		int never = count("never");
		FailureHandleSvc.getInstance().activeCheck();
		Thread.sleep(500);
		// The count of never must not rise after the check.
		assertEquals(never, count("never"));
	}

	@Test
	public void removedFilterTypeNoLongerPasses() {
		DespatchChannel channel = new ClusterChannel();
		// Filters are set as ints but removed by a string; once 5 is removed, the channel must
		// reject type 5.
		channel.setFilter(5);
		channel.setFilter(6);
		channel.removeFilter("5");
		assertTrue(!channel.doFilter(5));
	}

	@Test
	public void resendLetsGoOfUnregisteredChannel() throws Exception {
		final AtomicInteger scans = new AtomicInteger();
		// A queue for a tag with no channel: the resend queue must scan it once and let it go, so
		// createResendList runs only once in the half second that follows.
		DespatchResendQueue.getInstance().putq(new ChannelCQueue("DESPATCH_GONE") {
			public void createResendList() {
				scans.incrementAndGet();
				super.createResendList();
			}
		});
		Thread.sleep(500);
		assertEquals(1, scans.get());
	}
}
