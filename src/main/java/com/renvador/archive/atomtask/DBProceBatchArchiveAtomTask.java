/*
 * Appends each item to the PROCE-type buffer for the key the impl derives. The buffer is written
 * with write(true) once isFull(2000) holds, so smaller buffers stay pending between calls.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataBuffTypeConst;
import com.renvador.archive.catalog.impl.ArchiveDBProceImpl;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.io.IOException;

/**
 * 批量归档
 * 
 */
public class DBProceBatchArchiveAtomTask extends ArchiveAtomTask{

	ArchiveDBProceImpl impl;
	public DBProceBatchArchiveAtomTask(ArchiveImpl impl) {
		// The impl must be an ArchiveDBProceImpl; any other type fails this cast.
		this.impl = (ArchiveDBProceImpl)impl;
	}

	@Override
	public void execute(ArchiveData data) throws IOException ,Exception{
		
		 String key = impl.getDataBuffKey(data);
		// Passes PROCE. The threshold below is fixed at 2000 and does not follow writeSize.
		DataBuff dataBuff = DataBuffMgr.getInstance().getDataBuff(key, DataBuffTypeConst.PROCE);
		
		 impl.writeDataBuff(dataBuff, data);
		 
		 /**缓存达到2000条时写出*/
		 if(dataBuff.isFull(2000)){
			 dataBuff.write(true);
		 }
		return ;
		
		 
	}
}
