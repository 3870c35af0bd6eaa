/*
 * Contract for listeners that register handlers and fan packages out.
 */
package com.renvador.common.listener;

import com.renvador.svc.rpc.msgpck.MsgPackage;

public interface DataListener {
	public void addHandler(DataHandler handler);
	public void handle(MsgPackage data);
}
