/*
 * Abstract base for Mongo implementations that casts the generic buffer to DataMongoBuff for the
 * typed overload. Buffers of other types throw ClassCastException.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataMongoBuff;

public abstract class ArchiveMongoImpl extends ArchiveImpl{

	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		this.writeDataBuff((DataMongoBuff)dataByteBuff, data);
	}
	
	public abstract void writeDataBuff(DataMongoBuff dataByteBuff, ArchiveData data);
	
}
