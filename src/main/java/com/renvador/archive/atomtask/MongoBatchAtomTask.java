/*
 * Appends each item to the MONGO buffer named by the item's data key, which serves as the
 * collection name. The buffer is written with write(false) once isFull(getWriteSize()) holds.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataBuffTypeConst;
import com.renvador.archive.catalog.impl.ArchiveImpl;
import com.renvador.archive.catalog.impl.ArchiveMongoImpl;
import com.renvador.common.logger.SimpleLogger;

import java.io.IOException;

public class MongoBatchAtomTask extends ArchiveAtomTask {
	private SimpleLogger logger_ = new SimpleLogger(this.getClass());
	ArchiveMongoImpl impl;
	  private int mongoSize = 1000;
	public int getMongoSize() {
		return mongoSize;
	}

	public void setMongoSize(int mongoSize) {
		this.mongoSize = mongoSize;
	}
	public MongoBatchAtomTask(ArchiveImpl impl) {
		this.impl = (ArchiveMongoImpl) impl;
	}

	@Override
	public void execute(ArchiveData data) throws IOException,Exception {
		String collectionName = data.getDataKey();
		DataBuff dataBuff = DataBuffMgr.getInstance().getDataBuff(collectionName, DataBuffTypeConst.MONGO);
		impl.writeDataBuff(dataBuff, data);
		// The threshold is the inherited writeSize, copied from ArchiveConfig at construction
		// (10240 by default), so changing it later means calling setWriteSize on this task.
		if(dataBuff.isFull(getWriteSize())){
			dataBuff.write(false);
		}
	}
}
