/*
 * Appends each item to the byte buffer for its key and stamps the buffer's write time. The buffer
 * is written with write(false) only once isFull(writeSize) holds; writeSize comes from
 * ArchiveConfig at construction and is 10240 by default.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.atomtask.db.DBWriter;
import com.renvador.archive.atomtask.file.ArchiveFileWriter;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataBuffTypeConst;
import com.renvador.archive.buffmgr.DataByteBuff;
import com.renvador.archive.catalog.impl.ArchiveFileImpl;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.Date;

/**
 * 写入方式
 * ：获取DataByteBuff，添加数据，判断是否已超过设置大小，
 * 如果达到则写出DataByteBuff，否则不操作。
 * 
 */

public class DBBuffAtomTask extends ArchiveAtomTask {

	ArchiveFileImpl impl;

	protected ArchiveFileWriter fileWriter = ArchiveFileWriter.getInstance();
	protected DBWriter db = new DBWriter();

	public DBBuffAtomTask(ArchiveImpl impl) {
		// The impl must be an ArchiveFileImpl, or the cast throws ClassCastException.
		this.impl = (ArchiveFileImpl) impl;
	}

	@Override
	public void execute(ArchiveData data) throws Exception {

		String key = impl.getDataBuffKey(data);
		// Passes the same BYTEBUF as FileBuffAtomTask.
		DataByteBuff dataBuff = (DataByteBuff) DataBuffMgr.getInstance()
				.getDataBuff(key, DataBuffTypeConst.BYTEBUF);

		impl.writeDataBuff(dataBuff, data);
		
		// The time is refreshed on every append, before the size check, so it reflects the latest
		// addition even when no write follows.
		dataBuff.setWriteTime(new Date());
		
		if (dataBuff.isFull(writeSize)) {
			dataBuff.write(false);
		}

	}
}
