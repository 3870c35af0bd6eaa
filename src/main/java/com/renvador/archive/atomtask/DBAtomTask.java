/*
 * Converts each item to a DataDB row and adds it to the shared DataDBMgr. Once the manager reports
 * 1000 rows, it takes them all and saves them with DBInsert.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.atomtask.db.DBInsert;
import com.renvador.archive.buffmgr.DataDB;
import com.renvador.archive.buffmgr.DataDBMgr;
import com.renvador.archive.catalog.impl.ArchiveDBImpl;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.List;

/**
 * 写入方式 ：
 * 添加数据到DataDBMgr后，判断是否达到最大条数(1000)，
 * 则取出其中的数据(list)，调用db.saveDatas(list)处理，否则不操作。
 * 
 */

public class DBAtomTask extends ArchiveAtomTask {
	private DataDBMgr mgr = DataDBMgr.getInstance();
	private int maxSize = 1000;
	protected DBInsert db = new DBInsert();
	ArchiveDBImpl impl;

	public DBAtomTask(ArchiveImpl impl) {
		// The impl must be an ArchiveDBImpl; any other ArchiveImpl makes this cast throw
		// ClassCastException at construction.
		this.impl = (ArchiveDBImpl) impl;
	}

	public void execute(ArchiveData archiveData) throws Exception {
		DataDB data = impl.toDBData(archiveData);

		mgr.addData(data);

		if (!mgr.isFull(maxSize)) {
			return;
		}

		// Below maxSize, rows stay in the shared manager, which DBTimeOutAtomTask also drains.
		List<DataDB> list = mgr.getDatas();

		if (list.size() > 0) {
			db.saveDatas(list);
		}
	}

}
