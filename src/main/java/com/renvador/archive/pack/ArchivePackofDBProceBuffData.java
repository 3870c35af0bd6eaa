/*
 * Wraps a list of DataDB records as an ArchivePackData. Its save passes the whole list to one
 * DBatchOpertion shared by every instance, in a single saveDatas call, then logs the list size.
 * Instances come only from createInstance, because the constructor is private.
 */
package com.renvador.archive.pack;

import com.renvador.archive.atomtask.db.DBatchOpertion;
import com.renvador.archive.buffmgr.DataDB;
import com.renvador.common.logger.SimpleLogger;

import java.util.ArrayList;

/**
 * 
 * 类说明 :DBbuff数据打包类（存储过程专用）
 */
public class ArchivePackofDBProceBuffData extends ArchivePackData {

	private final SimpleLogger logger = new SimpleLogger(this.getClass());

	private static final DBatchOpertion OPERTION = new DBatchOpertion();

	private ArchivePackofDBProceBuffData() {

	}

	public static ArchivePackData createInstance(ArrayList<DataDB> dataArrayList) {

		ArchivePackofDBProceBuffData instance = new ArchivePackofDBProceBuffData();

		instance.setData(dataArrayList);

		return instance;
	}

	@Override
	public void save() {

		Object data = this.getData();

		// A null or empty list is skipped without calling saveDatas and without logging.
		if (data == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		ArrayList<DataDB> dataArrayList = (ArrayList<DataDB>) data;

		if (dataArrayList == null || dataArrayList.isEmpty()) {
			return;
		}

		OPERTION.saveDatas(dataArrayList);

		logger.logInfo("保存存储过程批量Buff数据成功,数量[{}]", dataArrayList.size());
	}

}
