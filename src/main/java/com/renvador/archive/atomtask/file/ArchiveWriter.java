/*
 * Appends strings to a rolling text file named from path, name and a timestamp to the second.
 * writeData2File opens a file lazily, counts each call in totalCnt_, and isClose closes the stream
 * once the count passes fileSize_, so the next write opens a new file. Subclasses set the path,
 * name and limit in their constructors.
 */
package com.renvador.archive.atomtask.file;

import com.renvador.common.logger.SimpleLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ArchiveWriter {

	private static ArchiveWriter instance = null;

	protected long fileSize_ = 1024000;
	protected int totalCnt_;
	protected String file_;

	protected String file_name_ = "test";
	protected String file_path_ = "indexs/test";
	protected FileOutputStream fileHandler_ = null;

	private SimpleLogger logger_ = new SimpleLogger(this.getClass());

	public static synchronized ArchiveWriter getInstance() {
		if (instance == null) {
			instance = new ArchiveWriter();
		}
		return instance;
	}

	/**
	 * 获得文件的输出流
	 * 
	 * @throws IOException
	 */
	private void getFileHandle() throws IOException {

		if (fileHandler_ != null) {

			fileHandler_.close();
			fileHandler_ = null;
		}

		// The count restarts with each new file; with fileSize_ 1024000, a file closes after its
		// 1024001st write.
		totalCnt_ = 0;
		file_ =new StringBuilder(String.valueOf(file_path_)).append(file_name_).append(".")
				.append(DateUtil.getDateString("yyyyMMddHHmms", new Date()))
				.append(".").append(".txt")
				.toString();


		// A file opened again within the same second has the same name: it is continued, not
		// truncated.
		if (fileHandler_ == null) {
			fileHandler_ = new FileOutputStream(file_, true);
		}

	}

	/**
	 * 写入文本，写入次数超过 fileSize_ 后关闭文件，下次写入时打开新文件
	 * 
	 * @param txt
	 * @throws IOException
	 */
	public synchronized void writeData2File(String txt) throws IOException {

		if (txt == null) {
			throw new NullPointerException();
		}
		if (fileHandler_ == null) {
			getFileHandle();
		}

		fileHandler_.write(txt.getBytes());

		totalCnt_++;
		isClose();
	}

	public void isClose() throws IOException {
		if (totalCnt_ > fileSize_) {
			fileHandler_.close();
			fileHandler_ = null;
		}
	}

}
