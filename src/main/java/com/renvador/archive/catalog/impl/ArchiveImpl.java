/*
 * Common contract that the catalog and the buffer-writing tasks use for every archive
 * implementation.
 */
package com.renvador.archive.catalog.impl;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;

public abstract class ArchiveImpl {

	/**
	 * Subclasses must set this in their constructor, because the catalog switches on it when
	 * choosing a task.
	 */
	protected ArchiveImplType implType;

	public ArchiveImplType getImplType() {
		return implType;
	}

	public abstract void writeDataBuff(DataBuff dataByteBuff, ArchiveData data);

	public abstract String[] getDataBuffKeys(ArchiveData index);

	public abstract String getDataBuffKey(ArchiveData index);
}
