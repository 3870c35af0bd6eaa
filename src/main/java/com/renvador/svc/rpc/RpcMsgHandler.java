package com.renvador.svc.rpc;

import com.renvador.svc.basic.SvcEventSender;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

/**
 * Each subclass handles one message type, and makeRes replies through the sender of the request
 * being handled.
 */
public abstract class RpcMsgHandler{
	
	/**
	 * This is null until handlerReq or setSender runs, and every makeRes needs it to be set.
	 */
	private SvcEventSender sender;
	
	/**
	 * 调用这个方法去执行Handler
	 * @param req
	 */
	public void handlerReq(MsgPackage req){
		//初始化参数
		sender=req.getSender();
		
		//处理请求
		handleReq(req.getMsgSN(),req.getUnpackData());
	}
	
	/**
	 * 处理请求
	 * @param sn
	 * @param data
	 */
	public abstract void handleReq(long sn,byte[] data);
	
	/**
	 * 回应客户端
	 * @param mstType
	 * @param data
	 */
	public void makeRes(int mstType,byte[] data){
		
		sender.sendBytes(
				MsgPacker.pack(mstType, data));
		
	}
	
	/**
	 * 回复客户端，包含消息序列号
	 * @param mstType
	 * @param sn
	 * @param data
	 */
	public void makeRes(int mstType,long sn,byte[] data){
		
		// Unlike the two-argument form, this puts sn into the reply.
		sender.sendBytes(
				MsgPacker.pack(mstType, sn, data));
		
	}
	
	/**
	 * 回复客户端，用预先打包的内容
	 * @param data
	 */
	public void makeRes(byte[] data){	
		sender.sendBytes(data);
	}

	public SvcEventSender getSender() {
		return sender;
	}

	public void setSender(SvcEventSender sender) {
		this.sender = sender;
	}
	
}
