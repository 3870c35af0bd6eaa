/*
 * Its type, timeout_db_batch_all, makes the catalog pair it with a DBTimeOutAtomTask. It writes
 * nothing to a buffer and returns null for both buffer key lookups.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;

public class ArchiveDBDataOutImpl extends ArchiveImpl {

	public ArchiveDBDataOutImpl() {
		implType = ArchiveImplType.timeout_db_batch_all;
	}

	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		// do nothing
	}

	@Override
	public String[] getDataBuffKeys(ArchiveData index) {
		return null;
	}

	@Override
	public String getDataBuffKey(ArchiveData index) {
		return null;
	}
}
