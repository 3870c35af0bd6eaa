package com.renvador.subscribe;

/**
 * 数据订阅常量类
 *
 */
public interface SubscribeConsts {

	/**
	 * 通道类型： 单通道
	 */
	public static final String ChannelType_SINGLE = "single";
	
	/**
	 * 通道类型：多通道
	 */
	public static final String ChanbelType_MULTIPLE = "multiple";
	
}
