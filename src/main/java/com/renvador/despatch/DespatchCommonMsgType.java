/*
 * Holds message type codes for dispatched messages; 1 marks a common response.
 */
package com.renvador.despatch;

/**
 * 分发消息类型，用于开发人员确定分发的消息类型
 */
public class DespatchCommonMsgType {
	public static final int COMMON_MSG_RESPONSE = 1;
}
