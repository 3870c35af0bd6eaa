/*
 * Abstract base for database implementations, where subclasses supply toDBData to turn an
 * ArchiveData into a DataDB. Buffer writing does nothing, both key lookups return null, and
 * subclasses must set implType themselves.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataDB;

public abstract class ArchiveDBImpl extends ArchiveImpl {

	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		// do nothing;
	}

	public abstract DataDB toDBData(ArchiveData data);

	@Override
	public String[] getDataBuffKeys(ArchiveData index) {
		return null;
	}

	@Override
	public String getDataBuffKey(ArchiveData index) {
		return null;
	}
}
