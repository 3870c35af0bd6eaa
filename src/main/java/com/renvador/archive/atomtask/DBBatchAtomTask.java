/*
 * For each buffer key that the impl derives from an item, appends the item to that key's latest
 * byte buffer and writes the buffer out at once with write(true).
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataByteBuff;
import com.renvador.archive.catalog.impl.ArchiveFileImpl;
import com.renvador.archive.catalog.impl.ArchiveImpl;

public class DBBatchAtomTask extends ArchiveAtomTask {
	
	ArchiveFileImpl impl;
	public DBBatchAtomTask(ArchiveImpl impl) {
		this.impl = (ArchiveFileImpl)impl;
	}

	@Override
	public void execute(ArchiveData data) throws Exception {
		String[] keys=		impl.getDataBuffKeys(data);
		for (String key : keys) {
		
		DataByteBuff dataBuff = (DataByteBuff) DataBuffMgr.getInstance()
				.getDataBuffLast(key);
		// When getDataBuffLast returns null, the item is not written for that key.
		if (dataBuff != null) {

			impl.writeDataBuff(dataBuff, data);
			
			dataBuff.write(true);
			
		}}

	}
}
