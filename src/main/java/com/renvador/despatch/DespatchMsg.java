/*
 * A MsgPackage that also carries a tag, used as the subscription key and exchange name, and a
 * message key; both default to DEFAULT.
 */
package com.renvador.despatch;

import com.renvador.svc.rpc.msgpck.MsgPackage;

public class DespatchMsg extends MsgPackage {

	private String msgTag = "DEFAULT";
	private String msgKey = "DEFAULT";

	public DespatchMsg() {

	}

	public DespatchMsg(int msgtype, long msgsn, byte[] data) {
		super(msgtype, msgsn, data);
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    /**
     * Copies data, key, type and serial number into a new message that carries the given tag
     * instead of this one's.
     */
    public DespatchMsg clone(String dataTag) {
		DespatchMsg newpck = new DespatchMsg();
		newpck.setMsgData(msgData_);
		newpck.setMsgKey(msgKey);
		newpck.setMsgType(msgType_);
		newpck.setMsgSN(msgSN);
		newpck.setMsgTag(dataTag);
		return newpck;
	}

    /**
     * Builds a message from tag, key, type and data; the serial number is not set here.
     */
    public static DespatchMsg createDespatchMsg(String dataTag, String dataKey, int dataType, byte[] data) {
        DespatchMsg msg = new DespatchMsg();
        msg.setMsgData(data);
        msg.setMsgKey(dataKey);
        msg.setMsgTag(dataTag);
        msg.setMsgType(dataType);
        return msg;
    }

}
