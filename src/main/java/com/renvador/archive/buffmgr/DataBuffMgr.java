/*
 * Keeps one DataBuff per key, created on first request with a write threshold chosen by type.
 * Callers can look up buffers, destroy and remove them, or list those whose last write is older
 * than the configured timeout. Instances come from a lazily created singleton.
 */
package com.renvador.archive.buffmgr;

import com.renvador.archive.ArchiveConfig;
import com.renvador.archive.atomtask.db.DBatchOpertion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registry of buffers by key in a ConcurrentHashMap, so lookups, clears and the timeout scan may run
 * beside a create. Only the create-if-missing lookup holds lock_.
 */
public class DataBuffMgr {
	private ReentrantLock lock_ =new   ReentrantLock();
	/**
	 * volatile is needed for the double-checked locking in getInstance, so a thread that sees a
	 * non-null instance also sees its constructed fields.
	 */
	private static volatile DataBuffMgr instance_ = null;	
	private long outTime  = 30*1000; 
	private Map<String, DataBuff> dataBuffMap =new ConcurrentHashMap<String, DataBuff>();
	
	
	public static DataBuffMgr getInstance() {
		if (instance_ == null) {
			synchronized (DataBuffMgr.class) {
				if (instance_ == null) {
					instance_ = new DataBuffMgr();
				}
			}
		}
		return instance_;
	}
	
	public DataBuffMgr(){
		
		// Replaces the 30-second default with the configured timeout, compared as milliseconds in
		// DataBuff.isTimeOut.
		outTime =ArchiveConfig.getInstance().getTimeOut();
		
	}
	
	/**
	 * 获取，不存在时创建
	 * @param key
	 * @param bufftype
	 * @return
	 */
	public DataBuff getDataBuff(String key,int bufftype){
		DataBuff dbuff  =null ;
		// The lock makes find-then-add one step, so two threads asking for the same new key share
		// one buffer instead of each creating one.
		lock_.lock();
		try {

		    dbuff = findDataBuff(key);
		    if(dbuff==null){
		    	// Returns null for an unknown bufftype, because addDataBuff registers nothing in
		    	// that case.
		    	dbuff = addDataBuff(key, bufftype);
		    }
		   
		    return dbuff;
		    
		}finally{
			lock_.unlock();
		}
	}	
	/**
	 * 获取
	 * @param key
	 * @return
	 */
	public DataBuff getDataBuff(String key){
		DataBuff dbuff  =null ;

		
	    dbuff = findDataBuff(key);
	    if(dbuff==null){
	    	return null ;
	    }
	   
	    return dbuff;
		
	}		
	public DataBuff getDataBuffLast(String key){
	    return findDataBuff(key);
	}		
	public Boolean clearDataBuffByKey(String key){
		DataBuff dbuff  =findDataBuff(key);
		if(dbuff!=null){
			// The buffer is destroyed before it is removed; a DataByteBuff gives its ByteBuf back
			// to the pool, so callers still holding a reference must stop using it.
			dbuff.destory();
			dataBuffMap.remove(key) ;
		}
		return true;
	}	
	public String []  getTimeOutDataBuffKeys(){
		
		return null ;
	}	
	public String []  getTimeOutData(Date date){
		return null ;
	}
	public List<String>  getTimeOutData(){
		List<String> list =new ArrayList<String>();
		for(Map.Entry<String, DataBuff> entry :dataBuffMap.entrySet()){
			// Each buffer needs a write time set, or isTimeOut cannot compare. Timed-out keys are
			// only listed here, not removed.
			if(entry.getValue().isTimeOut(outTime)){
				list.add(entry.getKey());
			}
		}
		return list ;
	}
	
	
	
	private DataBuff findDataBuff(String key){
		return dataBuffMap.get(key) ;
	}	
	private DataBuff addDataBuff(String key,int buffType){
		DataBuff buff = null ;
		
		switch (buffType) {
		case DataBuffTypeConst.BYTEBUF:
			buff = new DataByteBuff(key);
			buff.setWriteThreshold(1024*10);
			break;
		case DataBuffTypeConst.MONGO:
			buff = new DataMongoBuff(key);
			buff.setWriteThreshold(1000);
			break;
		case DataBuffTypeConst.PROCE:
			buff = new DataDBProceBuff(key);
			buff.setWriteThreshold(1000);
			break;
		case DataBuffTypeConst.SQL:
			// 普通SQL缓存: 每条一个 DataDB(标量参数), 写出时逐条执行
			buff = new DataListBuff<DataDB>(key) {
				@Override
				protected void write(List<DataDB> data) {
					new DBatchOpertion().saveDatas(data);
				}
			};
			buff.setWriteThreshold(1000);
			break;
		default:
			return null;
		}
		buff.init();
		dataBuffMap.put(key, buff) ;
		
		return buff;
	}	
	
 
	
}
