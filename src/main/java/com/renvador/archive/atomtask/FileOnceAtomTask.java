/*
 * A task whose execute does nothing and whose constructor ignores the given impl.
 */
package com.renvador.archive.atomtask;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.io.IOException;

public class FileOnceAtomTask extends ArchiveAtomTask {
	
	
	
	public FileOnceAtomTask(ArchiveImpl impl) {
	}

	@Override
	public void execute(ArchiveData data) throws IOException {
		
	}
}
