/*
 * Abstract base for file implementations that casts the generic buffer to DataByteBuff and
 * forwards it to the typed overload. A buffer of any other type throws ClassCastException.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataByteBuff;

public abstract class ArchiveFileImpl extends ArchiveImpl {

	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		this.writeDataBuff((DataByteBuff)dataByteBuff, data);
	}

	public abstract void writeDataBuff(DataByteBuff dataByteBuff, ArchiveData data);

}
