/*
 * Builds and splits length-prefixed frames. pack writes a 16-byte big-endian header of total
 * length, type and sequence number, then the body. unpack keeps per-connection state in remain_:
 * it joins leftover bytes with each new chunk, cuts out every complete frame through unpackone,
 * and keeps the unfinished tail for the next call.
 */
package com.renvador.svc.rpc.msgpck;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息帧: int 帧长(含帧头), int 类型, long 序列号, 消息体; 大端字节序。
 * 一个连接一个实例: unpack 保留不完整的帧, 与下一次读到的数据拼接。
 */
public class MsgPacker {
	public static final int HEAD_LEN = 16;

	private byte[] remain_ = new byte[0];

	public static byte[] pack(int type, byte[] data) {
		return pack(type, 0, data);
	}

	public static byte[] pack(int type, long sn, byte[] data) {
		int bodyLen = data == null ? 0 : data.length;
		ByteBuffer buf = ByteBuffer.allocate(HEAD_LEN + bodyLen);
		// The length counts the header too: a 5-byte body gives 21.
		buf.putInt(HEAD_LEN + bodyLen).putInt(type).putLong(sn);
		if (data != null) {
			buf.put(data);
		}
		return buf.array();
	}

	/**
	 * 解析一个完整的帧
	 */
	public static MsgPackage unpackone(byte[] frame) {
		ByteBuffer buf = ByteBuffer.wrap(frame);
		int len = buf.getInt();
		// The stated length must cover at least the header and must fit in the array; any bytes
		// past it are ignored.
		if (len < HEAD_LEN || len > frame.length) {
			throw new IllegalArgumentException("帧长度错误: " + len + ", 数据长度: " + frame.length);
		}
		int type = buf.getInt();
		long sn = buf.getLong();
		byte[] body = new byte[len - HEAD_LEN];
		buf.get(body);
		return new MsgPackage(type, sn, body);
	}

	/**
	 * 解析本次读到的数据, 返回其中所有完整的帧
	 */
	public synchronized List<MsgPackage> unpack(byte[] chunk) {
		byte[] data = new byte[remain_.length + chunk.length];
		System.arraycopy(remain_, 0, data, 0, remain_.length);
		System.arraycopy(chunk, 0, data, remain_.length, chunk.length);
		List<MsgPackage> list = new ArrayList<MsgPackage>();
		int pos = 0;
		// Frames are taken while a full header is present. Example: 40 bytes where the first frame
		// says 21: that frame is cut out, leaving 19 bytes; if the next says 25, the loop stops.
		while (data.length - pos >= HEAD_LEN) {
			int len = ByteBuffer.wrap(data, pos, 4).getInt();
			if (len < HEAD_LEN) {
				throw new IllegalArgumentException("帧长度错误: " + len);
			}
			// Part of a frame has not arrived yet, so it stays for the next chunk.
			if (data.length - pos < len) {
				break;
			}
			byte[] frame = new byte[len];
			System.arraycopy(data, pos, frame, 0, len);
			list.add(unpackone(frame));
			pos += len;
		}
		// Whatever follows the last complete frame, possibly a partial header, becomes the prefix
		// of the next call.
		remain_ = new byte[data.length - pos];
		System.arraycopy(data, pos, remain_, 0, remain_.length);
		return list;
	}
}
