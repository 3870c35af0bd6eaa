/*
 * Builds a COMMON_MSG_RESPONSE message carrying a serial number and no body, and sends its packed
 * bytes either through a given sender or through the handler's sender.
 */
package com.renvador.despatch.response;

import com.renvador.despatch.DespatchCommonMsgType;
import com.renvador.despatch.DespatchMsg;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.basic.SvcEventSender;

public class CommonMsgResponse {

	public static DespatchMsg create(long sn) {
		return new DespatchMsg(DespatchCommonMsgType.COMMON_MSG_RESPONSE, sn, null);
	}
	
	public static void make(SvcEventSender sender, long sn) {	
		sender.sendBytes(create(sn).getPackData());
	}
	
	public static void make(SvcEventHandler handler, long sn) {
		handler.getEventSender().sendBytes(create(sn).getPackData());
	}
}
