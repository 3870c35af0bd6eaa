/*
 * Abstract base for stored-procedure implementations that narrows the generic buffer write to a
 * DataDBProceBuff overload. A buffer of any other type fails with ClassCastException.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataDBProceBuff;

public abstract class ArchiveDBProceImpl extends ArchiveImpl {

	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		this.writeDataBuff((DataDBProceBuff)dataByteBuff, data);
	}

	public abstract void writeDataBuff(DataDBProceBuff dataDBProceByteBuff, ArchiveData data);

}
