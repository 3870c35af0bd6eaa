/*
 * Checks the two receivers that hand DataObj messages to a MsgHandler. PassiveDataListener listens
 * on a port, registers a subscription node in ZooKeeper and decodes frames that clients push to
 * it. PositiveDataListener connects out to a server and reads what that server sends. Both tests
 * share handler, which puts each message on got, and next(), which waits for the next message and
 * reads its field n.
 */
package com.renvador.common.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.zookeeper.ZooKeeperConfigMgr;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.data.DataObj;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.svc.basic.SvcEventSender;
import com.renvador.svc.basic.SvcServer;
import com.renvador.svc.basic.handler.BlankEventHandler;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The push receiver (PassiveDataListener) and the pull receiver (PositiveDataListener). */
public class DataListenerTest {

	/**
	 * JUnit creates a new test instance per test, so each test starts with an empty queue.
	 */
	final BlockingQueue<DataObj> got = new LinkedBlockingQueue<DataObj>();

	final MsgHandler handler = new MsgHandler() {
		@Override
		public void onData(DataObj data) {
			got.add(data);
		}
	};

	/**
	 * Each frame packs message type 1 with the JSON body {"n":N}.
	 */
	static byte[] frame(int n) throws Exception {
		return MsgPacker.pack(1, ("{\"n\":" + n + "}").getBytes("UTF-8"));
	}

	int next() throws InterruptedException {
		// poll returns null after five seconds, so a message that never arrives fails here with a
		// NullPointerException.
		return got.poll(5, TimeUnit.SECONDS).getIntValue("n");
	}

	@Test
	public void passiveListenerSubscribesAndTakesSplitAndMergedFrames() throws Exception {
		TestHosts.zooKeeper();
		String url = "mina#127.0.0.1:19410";
		PassiveDataListener listener = PassiveDataListener.getInstance();
		listener.start(url);
		try {
			listener.makeSubscribe("PUSH_LISTENER", handler);
			// The subscription is expected under the subscribe root, then the subscription name,
			// then SIMPLE::CDICLIENT, then the listener URL.
			String path = ZooKeeperConfigMgr.getInstance().getSubscribeRootpath() + "/PUSH_LISTENER/SIMPLE::CDICLIENT/" + url;
			assertTrue(ZooKeeperMgr.getInstance().exists(path));

			byte[] a = frame(1);
			ByteArrayOutputStream rest = new ByteArrayOutputStream();
			// Frame 1 is split after byte 10. Its tail is sent together with frames 2 and 3, so
			// the decoder must join a split frame and then separate merged ones.
			rest.write(Arrays.copyOfRange(a, 10, a.length));
			rest.write(frame(2));
			rest.write(frame(3));
			try (Socket s = new Socket("127.0.0.1", 19410)) {
				// Turning off Nagle's algorithm and pausing 300 ms make the first ten bytes likely
				// to arrive as a read of their own.
				s.setTcpNoDelay(true);
				OutputStream out = s.getOutputStream();
				out.write(a, 0, 10);
				out.flush();
				Thread.sleep(300);
				out.write(rest.toByteArray());
				assertEquals(1, next());
				assertEquals(2, next());
				assertEquals(3, next());
			}
			// Removing the subscription leaves ZooKeeper without the node, so a rerun can register
			// it again.
			SubscribeMgr.getInstance().unsubscribe("PUSH_LISTENER", "CDICLIENT", url, "SIMPLE", "");
		} finally {
			listener.stop();
		}
	}

	public static class Source extends BlankEventHandler {
		/**
		 * Volatile because the server's I/O thread sets it and the test thread polls it.
		 */
		static volatile SvcEventSender peer;

		@Override
		public void handle_open() {
			peer = getEventSender();
		}
	}

	@Test
	public void positiveListenerPullsFromServer() throws Exception {
		SvcServer source = new SvcServer();
		// The server uses Source as its connection handler. handle_open keeps the connection's
		// sender, so the test can push bytes back down to the listener.
		source.registerHandler(Source.class);
		source.start("mina#127.0.0.1:19411");
		PositiveDataListener listener = new PositiveDataListener() {
			public void beforeListen() {
			}

			public void afterListen() {
			}

			public boolean vaildate() {
				return true;
			}

			public String getSourceURL() {
				// The client URL uses netty while the server was started with mina, so the two
				// transports must interoperate.
				return "netty#127.0.0.1:19411";
			}
		};
		listener.addHandler(handler);
		try {
			listener.listen();
			assertTrue(listener.isActive());
			// Waits up to five seconds (50 × 100 ms) for the server side of the connection to
			// open.
			for (int i = 0; i < 50 && Source.peer == null; i++) {
				Thread.sleep(100);
			}
			Source.peer.sendBytes(frame(4));
			assertEquals(4, next());

			// a listener whose settings fail its check does not connect
			PositiveDataListener invalid = new PositiveDataListener() {
				public void beforeListen() {
				}

				public void afterListen() {
				}

				public boolean vaildate() {
					return false;
				}

				public String getSourceURL() {
					return "netty#127.0.0.1:19411";
				}
			};
			// Any exception from listen is ignored; only the inactive state is checked.
			try {
				invalid.listen();
			} catch (Exception e) {
			}
			assertFalse(invalid.isActive());
		} finally {
			listener.stop();
			source.stop();
		}
	}
}
