/*
 * Singleton registry of DataflowStats. Its constructor schedules a TimeScheduler task that first
 * runs 60 seconds later and then every 60 seconds, calling makdSnap on each registered
 * DataflowStats.
 */
package com.renvador.svc.basic.stats;

import com.renvador.common.util.TimeScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 流量统计注册表: 每分钟为每个已注册的服务生成一个流量快照
 */
public class DataflowStatsMgr {
	private static final DataflowStatsMgr instance_ = new DataflowStatsMgr();

	/**
	 * CopyOnWriteArrayList lets register run while the task iterates; each run goes over the list
	 * as it stood when the loop began.
	 */
	private List<DataflowStats> statsList_ = new CopyOnWriteArrayList<DataflowStats>();

	private DataflowStatsMgr() {
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			public void run() {
				for (DataflowStats stats : statsList_) {
					stats.makdSnap();
				}
			}
		}, 60, 60, TimeUnit.SECONDS);
	}

	public static DataflowStatsMgr getInstance() {
		return instance_;
	}

	public void register(DataflowStats stats) {
		statsList_.add(stats);
	}
}
