package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveConfig;
import com.renvador.archive.ArchiveData;

import java.io.IOException;

/**
 * 批量归档任务基类
 * 
 */
public abstract class ArchiveAtomTask {
	protected int writeSize = 10240;
	
	protected int clearTimes= 5;
	/**
	 * Reads writeSize and clearTimes from ArchiveConfig once, overwriting the field defaults.
	 * Later config changes do not reach this task.
	 */
	public ArchiveAtomTask(){
		writeSize = ArchiveConfig.getInstance().getWriteSize();
		clearTimes = ArchiveConfig.getInstance().getClearTimes();
	}
	
	public abstract void execute(ArchiveData archiveData) throws IOException,Exception;
	

	/**
	 * @return the writeSize
	 */
	public int getWriteSize() {
		return writeSize;
	}

	/**
	 * @param writeSize the writeSize to set
	 */
	public void setWriteSize(int writeSize) {
		this.writeSize = writeSize;
	}

	/**
	 * @return the clearTimes
	 */
	public int getClearTimes() {
		return clearTimes;
	}

	/**
	 * @param clearTimes the clearTimes to set
	 */
	public void setClearTimes(int clearTimes) {
		this.clearTimes = clearTimes;
	}
}
