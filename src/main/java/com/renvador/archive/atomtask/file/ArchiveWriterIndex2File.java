/*
 * Gives the ArchiveWriter behaviour to index files: the singleton reads its write limit, file name
 * and path from the index settings in ArchiveConfig.
 */
package com.renvador.archive.atomtask.file;

import com.renvador.archive.ArchiveConfig;

public class ArchiveWriterIndex2File extends ArchiveWriter {

	private static ArchiveWriterIndex2File instance = null;

	public static synchronized ArchiveWriterIndex2File getInstance() {
		if (instance == null) {
			instance = new ArchiveWriterIndex2File();
		}
		return instance;
	}

	public ArchiveWriterIndex2File() {
		fileSize_ = ArchiveConfig.getInstance().getIndex2FileFileSize();
		file_name_ = ArchiveConfig.getInstance().getIndex2FileFileName_();
		file_path_ = ArchiveConfig.getInstance().getIndex2FileFile_path();

	}

}
