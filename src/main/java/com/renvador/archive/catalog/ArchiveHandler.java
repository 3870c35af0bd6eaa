/*
 * Wraps a single atom task and passes each ArchiveData to its execute method, letting any
 * exception reach the caller.
 */
package com.renvador.archive.catalog;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.atomtask.ArchiveAtomTask;
import com.renvador.common.logger.SimpleLogger;

public class ArchiveHandler {

	SimpleLogger logger_ = new SimpleLogger(this.getClass());

	private ArchiveAtomTask task_ = null;

	public ArchiveHandler(ArchiveAtomTask task) {
		task_ = task;
	}

	public void archiveData(ArchiveData data) throws Exception {

		task_.execute(data);

	}

}
