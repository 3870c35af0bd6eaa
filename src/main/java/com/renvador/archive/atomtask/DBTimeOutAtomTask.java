/*
 * Drains the shared DataDBMgr and saves all of its rows through DBInsert, but only when the
 * manager reports that maxTime has passed. DBAtomTask fills the same manager.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.atomtask.db.DBInsert;
import com.renvador.archive.buffmgr.DataDB;
import com.renvador.archive.buffmgr.DataDBMgr;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.List;

/**
 * 超时处理任务(定时器)。若超时，则获取所有缓存的数据(List<DataDB>)
 * ，调用db.saveDatas(list)处理，否则不操作。
 * 
 */
public class DBTimeOutAtomTask extends ArchiveAtomTask {
	private DataDBMgr mgr = DataDBMgr.getInstance();
	private int maxTime = 30;
	protected DBInsert db = new DBInsert();

	/**
	 * The impl argument is ignored, because this task reads only the shared manager.
	 */
	public DBTimeOutAtomTask(ArchiveImpl impl) {
	}

	public void execute(ArchiveData archiveData) throws Exception {
		if (!mgr.isOutTime(maxTime)) {
			return;
		}

		List<DataDB> list = mgr.getDatas();

		if (list.size() > 0) {
			db.saveDatas(list);
		}
	}

}
