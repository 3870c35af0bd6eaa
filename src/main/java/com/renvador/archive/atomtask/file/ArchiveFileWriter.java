package com.renvador.archive.atomtask.file;

import com.renvador.archive.ArchiveConfig;
import com.renvador.archive.ArchiveIndex;
import com.renvador.archive.buffmgr.DataByteBuff;
import com.renvador.common.logger.SimpleLogger;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * One writer per thread, each with its own open file and byte count, so threads never write into
 * the same stream.
 */
public class ArchiveFileWriter {

	private long fileSize_ = 30 * 1024 * 1024;// 30M
	private int totalCnt_;
	private String file_;

	private String file_name_ = "test";
	private String file_path_ = "file/test";
	private FileOutputStream fileHandler_ = null;

	private SimpleLogger logger_ = new SimpleLogger(this.getClass());

	private static final ThreadLocal<ArchiveFileWriter> threadWriter_ = new ThreadLocal<ArchiveFileWriter>();

	public static ArchiveFileWriter getInstance() {

		// One writer per thread
		ArchiveFileWriter instance = threadWriter_.get();
		if (instance == null) {
			instance = new ArchiveFileWriter();
			threadWriter_.set(instance);
		}
		return instance;
	}

	/**
	 * Config values replace the field defaults, so the size limit, name and path always come from
	 * ArchiveConfig.
	 */
	public ArchiveFileWriter() {
		fileSize_ = ArchiveConfig.getInstance().getFileWriterFileSize();
		file_name_ = ArchiveConfig.getInstance().getFileWriterFileName();
		file_path_ = ArchiveConfig.getInstance().getFileWriterFilePath();
	}

	/**
	 * Closes the current file and opens a new one named by path, name, time and thread id.
	 * 
	 * @throws IOException
	 */
	private void getFileHandle() throws IOException {

		if (fileHandler_ != null) {

			fileHandler_.close();
			fileHandler_ = null;
		}

		// Path and name are joined with no separator, so a directory path must end in one. With
		// path "file/", name "test" and thread 12 the result is file/test.<time>.12.txt.
		file_ =new StringBuilder(String.valueOf(file_path_)).append(file_name_).append(".")
				.append(DateUtil.getDateString("yyyyMMddHHmms", new Date()))
				.append(".").append(Thread.currentThread().getId()).append(".txt")
				.toString();

		// The offsets stored in the index are relative to the current file. A file opened again
		// within the same second has the same name: it is continued, not truncated, so the count
		// starts at its length.
		totalCnt_ = (int) new File(file_).length();

		if (fileHandler_ == null) {
			fileHandler_ = new FileOutputStream(file_, true);
		}

	}

	/**
	 * Writes the buffer's readable bytes to the current file and fills the index
	 * with file name, length and offset.
	 * 
	 * @param bbuff
	 * @param cstIndex
	 * @throws Exception
	 */
	public void writeData2File(DataByteBuff bbuff, ArchiveIndex cstIndex)
			throws Exception {

		if (bbuff == null) {
			throw new NullPointerException();
		}
		if (fileHandler_ == null) {
			getFileHandle();
		}
		// The bytes written so far are where this chunk starts in the file.
		int offset = totalCnt_;
		int len = bbuff.writerFile(fileHandler_);
		// When the buffer is empty, the index is left unset and the file stays open.
		if(len==0){
			// No DATA
			return ;
		}		
		totalCnt_ = totalCnt_ + len;
		// The limit is checked after counting, so the file that crosses it still holds this whole
		// chunk and the index still names it. The next call opens a new file.
		isClose();

		cstIndex.setFileName(file_);
		cstIndex.setLen(len);
		cstIndex.setOffset(offset);

	}

	public void isClose() throws IOException {
		// Strictly greater, so a file can pass fileSize_ by up to one write.
		if (totalCnt_ > fileSize_) {
			fileHandler_.close();
			fileHandler_ = null;
		}
	}

	public static void main(String a[]) {

		ByteBuf heapBuffer = Unpooled.buffer();
		System.out.println("/***********Heap ByteBuf***************/");
		System.out.println("Default Byte Order: " + heapBuffer.order());
		System.out.println("Default Heap Buffer Capacity: "
				+ heapBuffer.capacity());
		System.out.println();
		System.out.println();

		StringBuilder text = new StringBuilder();

		for (int i = 0; i < 100000; i++) {
			text.append("lllllll").append(i).append("llllll")
					.append("ooooooooooooooooooooooo").append(i)
					.append("llllllllll").append(i).append("lllllll");
		}

		ByteBuf bf = Unpooled.buffer(8 * 1024 * 1024);
		bf.setBytes(0, text.toString().getBytes());
		System.out.println(bf.toString());

		ArchiveFileWriter fw = new ArchiveFileWriter();
		fw.file_path_ = "file/test";
		fw.file_name_ = "test";

		ArchiveIndex cstIndex = new ArchiveIndex();
	}

}
