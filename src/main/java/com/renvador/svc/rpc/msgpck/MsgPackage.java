/*
 * One message: type, sequence number, body, and the SvcEventSender tied to it. getPackData hands
 * the three wire values to MsgPacker.pack, which prepends the 16-byte header.
 */
package com.renvador.svc.rpc.msgpck;

import com.renvador.svc.basic.SvcEventSender;

/**
 * 消息包: 类型, 序列号和消息体。getPackData 给出 MsgPacker 的整帧。
 */
public class MsgPackage {
	protected int msgType_;
	protected long msgSN;
	protected byte[] msgData_;

	private SvcEventSender sender;

	public MsgPackage() {

	}

	public MsgPackage(int type, long sn, byte[] data) {
		msgType_ = type;
		msgSN = sn;
		msgData_ = data;
	}

	public int getMsgType() {
		return msgType_;
	}

	public void setMsgType(int msgType) {
		msgType_ = msgType;
	}

	public long getMsgSN() {
		return msgSN;
	}

	public void setMsgSN(long sn) {
		msgSN = sn;
	}

	public void setMsgData(byte[] data) {
		msgData_ = data;
	}

	/**
	 * 消息体
	 */
	public byte[] getUnpackData() {
		// The body alone, as MsgPacker.unpackone cuts it out after the header.
		return msgData_;
	}

	/**
	 * 整帧: 长度, 类型, 序列号, 消息体
	 */
	public byte[] getPackData() {
		return MsgPacker.pack(msgType_, msgSN, msgData_);
	}

	public SvcEventSender getSender() {
		return sender;
	}

	public void setSender(SvcEventSender sender) {
		this.sender = sender;
	}

	@Override
	public MsgPackage clone() {
		// The copy shares this package's body array and sender rather than duplicating the body.
		MsgPackage pck = new MsgPackage(msgType_, msgSN, msgData_);
		pck.setSender(sender);
		return pck;
	}
}
