/*
 * Callback that receives each message package a listener dispatches.
 */
package com.renvador.common.listener;

import com.renvador.svc.rpc.msgpck.MsgPackage;

public interface DataHandler {
	public void handle(MsgPackage data);
}
