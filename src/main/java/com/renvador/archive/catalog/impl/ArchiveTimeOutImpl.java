/*
 * Implementation of type timeout, which the catalog pairs with a TimeOutTask. It writes nothing to
 * a buffer and returns null for both buffer key lookups.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;

public class ArchiveTimeOutImpl extends ArchiveImpl{

	public ArchiveTimeOutImpl()
	{
		implType = ArchiveImplType.timeout;
	}
	
	@Override
	public void writeDataBuff(DataBuff dataByteBuff, ArchiveData data) {
		//do nothing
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
