/*
 * Outgoing side of a connection that handlers send objects or bytes through.
 */
package com.renvador.svc.basic;

public interface  SvcEventSender {
	boolean isActive();
	void sendObject(java.lang.Object obj);
	void sendBytes(byte[] obj);
	void close();
}
