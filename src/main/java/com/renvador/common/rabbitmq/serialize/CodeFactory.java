package com.renvador.common.rabbitmq.serialize;

import java.io.IOException;

/**
 * 
 * @ClassName: CodeFactory 
 * @Description: 二进制序列化接口
 *
 */
public interface CodeFactory {
	//序列化
	public byte[] serialize(Object object) throws IOException;
	//反序列化
	public Object deSerialize(byte[] bytes) throws IOException;
}
