/*
 * Base for the keyed write buffers held by DataBuffMgr. Subclasses supply storage, size, destroy
 * and the write step. This class keeps the key, a sequence counter, the last write time and a
 * count of empty checks, which callers combine to decide when to flush or drop a buffer.
 */
package com.renvador.archive.buffmgr;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DataBuff {
	
	private String key_;
	/**
	 * An AtomicInteger lets addSn run from any thread. DataByteBuff increments it before each
	 * write, so each index it builds gets the next number.
	 */
	private AtomicInteger sn_ =new  AtomicInteger(0);
	private Date writeTime_; //写完成时间
	private int outTimeAndNoWriterTimes_ ; //检测时为空的次数
	
	private int writeThreshold ; 
	
	abstract public void init() ;
	
	public String getKey() {
		return key_;
	}
	public void setKey(String key_) {
		this.key_ = key_;
	}
	
	public int getSn() {
		return sn_.get();
	}
	public void addSn() {
		sn_.addAndGet(1);
	}
	public Date getWriteTime() {
		return writeTime_;
	}
	public void setWriteTime(Date writeTime_) {
		this.writeTime_ = writeTime_;
	}
	
	public int getOutTimeAndNoWriterTimes() {
		return outTimeAndNoWriterTimes_;
	}
	public void setOutTimeAndNoWriterTimes(int outTimeAndNoWriterTimes_) {
		this.outTimeAndNoWriterTimes_ = outTimeAndNoWriterTimes_;
	}
	
	public int getWriteThreshold() {
		return writeThreshold;
	}
	public void setWriteThreshold(int writeThreshold) {
		this.writeThreshold = writeThreshold;
	}
	/**
	 * 距上次写完成是否已超时
	 * @param outTime 
	 * @return
	 */
	public boolean isTimeOut(long outTime){


		// writeTime_ must be set before this is called; DataByteBuff sets it in write.
		long elapsed =new Date().getTime()-this.writeTime_.getTime();
		if(elapsed>=outTime){
			return true ;
		}
		return false ;
	}
	/**
	 * 是否写已经满了
	 * @param writeSize
	 * @return
	 */
	public boolean isFull(int writeSize){

		if(size()>=writeSize){
			return true ;
		}
		return false ;
	
	}
	/**
	 * 是否为空，为空时累计空的次数
	 * @return
	 */
	public boolean isEmpty(){

		if(size()==0){
			// Only the setter lowers this count, so after `times` empty checks isClear(times)
			// returns true.
			outTimeAndNoWriterTimes_++;
			return true ;
		}
		return false ;
	
	}
	/**
	 * 是否清空自己
	 * @return
	 */
	public boolean isClear(int times){

		if(outTimeAndNoWriterTimes_>=times){
			return true ;
		}
		return false ;
	
	
	}
	
	abstract public int size() ;  
	abstract public void destory() ;
	
	/**
	 * 写动作
	 * @throws Exception 
	 */
	abstract public void write(boolean force) throws Exception ;

	
}
