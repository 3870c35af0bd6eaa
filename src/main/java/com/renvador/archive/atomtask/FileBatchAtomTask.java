/*
 * For each buffer key that the impl derives from an item, appends the item to that key's latest
 * byte buffer, stamps the buffer's write time and writes it with write(false). Unlike
 * FileBuffAtomTask, this task writes without any size threshold.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataByteBuff;
import com.renvador.archive.catalog.impl.ArchiveFileImpl;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.Date;

public class FileBatchAtomTask extends ArchiveAtomTask {

	ArchiveFileImpl impl;
	protected String tableName = "table_name";
	protected String indexSql;

	public FileBatchAtomTask(ArchiveImpl impl) {
		this.impl = (ArchiveFileImpl) impl;
	}

	@Override
	public void execute(ArchiveData data) throws Exception {
		String[] keys = impl.getDataBuffKeys(data);
		for (String key : keys) {

			DataByteBuff dataBuff = (DataByteBuff) DataBuffMgr.getInstance()
					.getDataBuffLast(key);
			// When getDataBuffLast returns null, the item is skipped for that key.
			if (dataBuff != null) {

				impl.writeDataBuff(dataBuff, data);
				dataBuff.setWriteTime(new Date());
				dataBuff.write(false);

			}
		}

	}
}
