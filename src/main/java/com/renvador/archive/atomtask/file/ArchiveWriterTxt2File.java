/*
 * Same rolling writer as ArchiveWriterIndex2File, but its write limit, file name and path come
 * from the txt2file settings in ArchiveConfig.
 */
package com.renvador.archive.atomtask.file;

import com.renvador.archive.ArchiveConfig;

public class ArchiveWriterTxt2File extends ArchiveWriter {
	private static ArchiveWriterTxt2File instance = null;

	public static synchronized ArchiveWriterTxt2File getInstance() {
		if (instance == null) {
			instance = new ArchiveWriterTxt2File();
		}
		return instance;
	}

	public ArchiveWriterTxt2File() {
		fileSize_ = ArchiveConfig.getInstance().getTxt2FileFileSize();
		file_name_ = ArchiveConfig.getInstance().getTxt2FileFileName();
		file_path_ = ArchiveConfig.getInstance().getTxt2FileFilePath();
	}

}
