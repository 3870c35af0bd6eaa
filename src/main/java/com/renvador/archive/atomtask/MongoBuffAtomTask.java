/*
 * Appends each item to the MONGO buffer named by its data key and writes the buffer with
 * write(false) once isFull(mongoSize) holds. mongoSize is read from ArchiveConfig when the task is
 * built and is 1000 by default. Each call takes millisecond timestamps around its steps. Only a
 * call that triggers a write posts the four durations to ArchiveMonitorMgr as one
 * ArchiveMonitorMessage.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveConfig;
import com.renvador.archive.ArchiveData;
import com.renvador.archive.buffmgr.DataBuff;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataBuffTypeConst;
import com.renvador.archive.catalog.impl.ArchiveImpl;
import com.renvador.archive.catalog.impl.ArchiveMongoImpl;
import com.renvador.common.archivemonitor.ArchiveMonitorMessage;
import com.renvador.common.archivemonitor.ArchiveMonitorMgr;

import java.io.IOException;

public class MongoBuffAtomTask extends ArchiveAtomTask {

	ArchiveMongoImpl impl;
	private int mongoSize;
	public MongoBuffAtomTask(ArchiveImpl impl) {
		this.impl = (ArchiveMongoImpl) impl;
		// Read once here, so a later setMongoSize on the config does not reach this task.
		this.mongoSize = ArchiveConfig.getInstance().getMongoSize();
	}


	@Override
	public void execute(ArchiveData data) throws IOException, Exception {
		String collectionName = data.getDataKey();
		
		// Wall-clock milliseconds; each reported duration is an end time minus a start time, so a
		// step shorter than a millisecond reports 0.
		long takeDateBuffStart = System.currentTimeMillis();
		DataBuff dataBuff = DataBuffMgr.getInstance().getDataBuff(
				collectionName, DataBuffTypeConst.MONGO);

		long takeDateBuffEnd = System.currentTimeMillis();
		
		long writeDateBuffStart=System.currentTimeMillis();
		impl.writeDataBuff(dataBuff, data);

		long writeDateBuffEnd = System.currentTimeMillis();
		long testIsFullStart = System.currentTimeMillis();
		long testIsFullEnd = 0;
		long writeStart = 0;
		long writeEnd = 0;
		 
		boolean isFull = false;
		
		if (dataBuff.isFull(mongoSize)) {
			// Taken only after isFull has returned true, so testIsFull times a check that led to a
			// write; calls that do not fill the buffer post no message at all.
			testIsFullEnd = System.currentTimeMillis();
			isFull = true;
			writeStart = System.currentTimeMillis();
			dataBuff.write(false);
			
			writeEnd = System.currentTimeMillis();
			
		}
		if(isFull){
			ArchiveMonitorMessage message = new ArchiveMonitorMessage();
			message.setTakeDateBuff(takeDateBuffEnd-takeDateBuffStart);
			message.setWriteDateBuff(writeDateBuffEnd-writeDateBuffStart);
			message.setTestIsFull(testIsFullEnd-testIsFullStart);
			message.setWrite(writeEnd-writeStart);
			ArchiveMonitorMgr.getInstance().put(message);
			
		}
	}
}
