/*
 * Singleton queue of DataDB statements. Producers add without blocking, and a consumer drains
 * everything at once with getDatas. isFull and isOutTime let the consumer drain by queue size or
 * by the seconds since the last timed drain.
 */
package com.renvador.archive.buffmgr;

import com.renvador.common.logger.SimpleLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataDBMgr {

	private SimpleLogger logger_ = new SimpleLogger(this.getClass());
	private ConcurrentLinkedQueue<DataDB> queue;
	private static volatile DataDBMgr instance_ = null;
	private Date updateTime = new Date();
	private boolean openIsFull =true ; 

	public DataDBMgr() {
		queue = new ConcurrentLinkedQueue<DataDB>();
	}

	public static DataDBMgr getInstance() {
		if (instance_ == null) {
			synchronized (DataDBMgr.class) {
				if (instance_ == null) {
					instance_ = new DataDBMgr();
				}
			}
		}
		return instance_;
	}

	public int addData(DataDB data) throws InterruptedException {

		queue.add(data);
		return 0;
	}

	public void updateTime() {
		updateTime = new Date();
	}

	public boolean isOutTime(int second) {
		if ((new Date().getTime() - updateTime.getTime()) / 1000 > second) {
			// Resetting the time here makes a true result start the next period, so repeated calls
			// return true at most once per period.
			updateTime = new Date();
			return true;
		}
		return false;
	}

	public List<DataDB> getDatas() {

		List<DataDB> list = new ArrayList<DataDB>();
		// This monitor keeps two drains from splitting items between them. add does not take it,
		// so items added during a drain land in this list or the next.
		synchronized (queue) {

			if (queue.isEmpty()) {
				return list;
			}

			while (true) {
				DataDB data = queue.poll();
				if (data == null) {
					break;
				}
				list.add(data);
			}

		}
		return list;

	}

	public boolean isFull(int maxSize) {

		if(!openIsFull){
			return false ; 
		}
		if (queue.size() > maxSize) {
			return true;
		}
		return false;
	}



}
