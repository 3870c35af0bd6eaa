/*
 * Runs one echo round trip over each of two transports and checks the server's byte counts. The
 * server's Echo handler sends back every byte array it receives, and the client's Recv handler
 * collects what comes back. echo() starts both on a loopback port, sends 8 bytes and waits for
 * them. It then checks that the client's buffer was released and that the server counted 8 bytes
 * in and out. Last, it stops the server and expects the client to report inactive.
 */
package com.renvador.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvador.svc.basic.SvcClient;
import com.renvador.svc.basic.SvcServer;
import com.renvador.svc.basic.handler.BlankEventHandler;
import com.renvador.svc.basic.stats.DataflowSnap;
import com.renvador.svc.basic.stats.DataflowStats;

import io.netty.buffer.ByteBuf;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

/** Echo through SvcServer and SvcClient over Mina and Netty, with the server's byte counts. */
public class SvcTest {

	public static class Echo extends BlankEventHandler {
		@Override
		public void handle_input(byte[] in) {
			sendBytes(in);
		}
	}

	/**
	 * Keeps the last ByteBuf it was handed so the test can check its reference count later.
	 */
	public static class Recv extends BlankEventHandler {
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		volatile ByteBuf buf;

		@Override
		public void handle_input(ByteBuf in) {
			buf = in;
			super.handle_input(in);
		}

		@Override
		public synchronized void handle_input(byte[] in) {
			got.write(in, 0, in.length);
			notifyAll();
		}

		/**
		 * Waits at most 50 rounds of 100 ms (about 5 s) for n bytes, and notifyAll in handle_input
		 * ends a round early; on timeout it returns what arrived, so the assertion fails instead
		 * of hanging.
		 */
		synchronized String await(int n) throws InterruptedException {
			for (int i = 0; i < 50 && got.size() < n; i++) {
				wait(100);
			}
			return got.toString();
		}
	}

	/**
	 * Polls up to 100 times 100 ms (about 10 s) and returns quietly on timeout, leaving the
	 * following assertion to report the failure.
	 */
	static void waitUntil(java.util.function.BooleanSupplier ok) throws InterruptedException {
		for (int i = 0; i < 100 && !ok.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	private void echo(String type, int port) throws Exception {
		SvcServer server = new SvcServer();
		server.registerHandler(Echo.class);
		server.start("echo-" + type, type + "#127.0.0.1:" + port);
		assertTrue(server.isActive());
		SvcClient client = new SvcClient();
		client.setHandler(Recv.class);
		client.connect(type + "#127.0.0.1:" + port);
		assertTrue(client.isActive());

		client.send("hi there".getBytes());
		Recv recv = (Recv) client.getHandler();
		assertEquals("hi there", recv.await(8));
		// a Netty client gives the received buffer back once its handler has read it
		waitUntil(() -> recv.buf == null || recv.buf.refCnt() == 0);
		assertTrue(recv.buf == null || recv.buf.refCnt() == 0);
		DataflowStats stats = server.theSvcServerImpl_.statistics;
		// The reply can reach the client before the server's outflow counter is updated, so this
		// waits for it.
		waitUntil(() -> stats.getOutflowtotal().get() == 8);
		assertEquals(8, stats.getInflowtotal().get());
		assertEquals(8, stats.getOutflowtotal().get());
		stats.makdSnap();
		List<DataflowSnap> snaps = stats.getSnaps();
		// The snapshot just taken is last in the list and carries the 8 inbound bytes.
		assertEquals(8, snaps.get(snaps.size() - 1).getInflow());

		// the peer goes away: the client link reports inactive, so its owners can reconnect
		server.stop();
		waitUntil(() -> !client.isActive());
		assertFalse(client.isActive());
	}

	@Test
	public void echoOverMina() throws Exception {
		// Each transport gets its own port, so the two tests do not collide.
		echo("mina", 19400);
	}

	@Test
	public void echoOverNetty() throws Exception {
		echo("netty", 19401);
	}
}
