/*
 * Tests the RPC layer in two ways. The first registers Upper for type 1001, which answers with
 * type 1002, the same serial number and the body in upper case. It then talks to a running
 * RpcServer over a raw socket. The second feeds MsgPacker frames one byte at a time and also
 * merged or split across reads. This checks that the packer keeps a partial frame between calls.
 */
package com.renvador.svc.rpc;

import static org.junit.Assert.assertEquals;

import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A request and its reply through RpcServer; MsgPacker's frame rules. */
public class RpcTest {

	public static class Upper extends RpcMsgHandler {
		@Override
		public void handleReq(long sn, byte[] data) {
			// The request's serial number is copied into the reply so the client can match the
			// two.
			makeRes(1002, sn, new String(data).toUpperCase().getBytes());
		}
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	@Test
	public void registeredHandlerAnswersThroughRpcServer() throws Exception {
		RpcMsgHandlerMgr.getInstance().registerHandler(1001, Upper.class);
		new RpcServer().start("mina#127.0.0.1:19402", "rpc", 2, 100);
		try (Socket s = new Socket("127.0.0.1", 19402)) {
			// A missing reply fails the read after 5 s instead of blocking the test.
			s.setSoTimeout(5000);
			// a type nobody handles is dropped, and the queue goes on with the next request
			s.getOutputStream().write(concat(MsgPacker.pack(999, 1L, null), MsgPacker.pack(1001, 77L, "ping".getBytes())));
			DataInputStream in = new DataInputStream(s.getInputStream());
			// The first four bytes give the whole frame's length, header included. They are
			// written back in front of the rest so unpackone receives the complete frame.
			int len = in.readInt();
			byte[] frame = ByteBuffer.allocate(len).putInt(len).array();
			in.readFully(frame, 4, len - 4);
			MsgPackage res = MsgPacker.unpackone(frame);
			assertEquals(1002, res.getMsgType());
			assertEquals(77L, res.getMsgSN());
			assertEquals("PING", new String(res.getUnpackData()));
		}
	}

	@Test
	public void packerKeepsPartialFramesAndSplitsMergedOnes() {
		byte[] a = MsgPacker.pack(5, 9L, "abc".getBytes());
		// A null body still makes a valid frame, and it unpacks to an empty array.
		byte[] b = new MsgPackage(6, 10L, null).getPackData();
		MsgPacker packer = new MsgPacker();
		List<MsgPackage> got = new ArrayList<MsgPackage>();
		// one byte a read: the header itself arrives split
		for (byte x : concat(a, b)) {
			got.addAll(packer.unpack(new byte[] { x }));
		}
		assertEquals(2, got.size());
		assertEquals(5, got.get(0).getMsgType());
		assertEquals(9L, got.get(0).getMsgSN());
		assertEquals("abc", new String(got.get(0).getUnpackData()));
		assertEquals(6, got.get(1).getMsgType());
		assertEquals(0, got.get(1).getUnpackData().length);

		// two whole frames and the head of a third in one read, the rest in the next
		assertEquals(2, packer.unpack(concat(b, a, Arrays.copyOf(a, 17))).size());
		got = packer.unpack(Arrays.copyOfRange(a, 17, a.length));
		assertEquals(1, got.size());
		assertEquals("abc", new String(got.get(0).getUnpackData()));
		// Empty input yields no packages.
		assertEquals(0, packer.unpack(new byte[0]).size());

		// The two-argument pack sets no serial number, and it comes back as 0.
		MsgPackage one = MsgPacker.unpackone(MsgPacker.pack(7, "x".getBytes()));
		assertEquals(7, one.getMsgType());
		assertEquals(0L, one.getMsgSN());
	}
}
