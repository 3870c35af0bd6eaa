/*
 * Runs one queue of ArchiveData items, and its svc loop hands each item to the handler registered
 * for the item's type code. Creating the instance registers two handler classes and two recurring
 * timer tasks. Each timer task only enqueues an empty marker item, whose type code selects either
 * the timeout handler or the database-flush handler. Periodic work therefore passes through the
 * same svc loop as every other item.
 */
package com.renvador.archive;

import com.renvador.archive.catalog.ArchiveDataCatalog;
import com.renvador.archive.catalog.ArchiveHandler;
import com.renvador.archive.catalog.impl.ArchiveDBDataOutImpl;
import com.renvador.archive.catalog.impl.ArchiveTimeOutImpl;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.TimeScheduler;
import com.renvador.queue.SequenceQueue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ArchiveQueue extends SequenceQueue<ArchiveData>{
	private SimpleLogger logger_ = new SimpleLogger(getClass());
	
	/**
	 * Volatile because the first null test in getInstance reads it outside the lock.
	 */
	private static volatile ArchiveQueue instance_=null;
	
	private ArchiveDataCatalog catalog;
	
	/**
	 * Source of the increasing numbers passed to putq with each marker item; both timer tasks
	 * share it through the atomic counter.
	 */
	private AtomicInteger reqSerialNum = new AtomicInteger(0);
	public static ArchiveQueue getInstance(){
		if(instance_==null){
			synchronized(ArchiveQueue.class){
				// Second test inside the lock, so that of several callers racing here only the
				// first one constructs, initialises and starts the queue.
				if(instance_==null){
					instance_ = new ArchiveQueue();
					instance_.init();
					instance_.start("ArchiveQueue", 4, 10000);
				}
			}
		}
		return instance_;
	}
	
	/**
	 * Maps the two marker type codes to their handler classes in the shared catalog before the
	 * timers are scheduled, so a marker that reaches svc finds its handler.
	 */
	public void init(){
		catalog = ArchiveDataCatalog.getInstance();
		catalog.putCatalog(2000000001 , ArchiveTimeOutImpl.class);
		catalog.putCatalog(2000000002 , ArchiveDBDataOutImpl.class);
		commitScheduleTask();
		commitScheduleDBOutTimeTask();
	}

	
	@Override
	public void svc() {
		while(true){
			
			ArchiveData data = getq();
			try {
				ArchiveHandler handler = catalog.getHandler(data.getType());
				// An item whose type has no registered handler is logged and dropped, and the loop
				// moves on to the next item.
				if(handler == null){
					logger_.logInfo("not find type={},key={}", data.getType() ,data.getDataKey());
					continue;
				}
				handler.archiveData(data);
			
			}
			catch (SQLException e) {
				logger_.logError("SQLException type={},key={}", data.getType() ,data.getDataKey());
				logger_.logError(e);
			}
			catch (IOException e) {
				logger_.logError("IOException type={},key={}", data.getType() ,data.getDataKey());
				logger_.logError(e);
			}
			catch (Exception e) {
				// Every caught exception is logged with the item's type and key and then
				// swallowed, so an exception from one item does not end this loop.
				logger_.logError("Exception type={},key={}", data.getType() ,data.getDataKey());
				logger_.logError(e);
			}
			
		}
	}
	
	public void commitScheduleTask(){
		
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			public void run() {
				checkArchive();
			}
		}, 5, 5, TimeUnit.SECONDS);
	
    }
	/**
	 * Registered the same way as commitScheduleTask, but with a first argument of 10 instead of 5.
	 */
	public void commitScheduleDBOutTimeTask(){
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			public void run() {
				checkDB();
			}
		}, 10, 5, TimeUnit.SECONDS);
	
    }
	
	/**
	 * Does no archiving itself: it enqueues a type-2000000001 marker with an empty object, and the
	 * handler registered for that code does the work when svc takes the marker.
	 */
	public void checkArchive(){
		ArchiveData data = new ArchiveData();
		data.setType(2000000001);
		data.setObj("");
		ArchiveQueue.getInstance().putq(reqSerialNum.addAndGet(1), data);
	}	
	
	public void checkDB(){
		ArchiveData data = new ArchiveData();
		data.setType(2000000002);
		data.setObj("");
		ArchiveQueue.getInstance().putq(reqSerialNum.addAndGet(1), data);
	}
}
