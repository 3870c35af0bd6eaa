/*
 * Byte buffer for one key, backed by a ByteBuf borrowed from FixedByteBufPool at the configured
 * length. Producers append with writerBuf. write drains the readable bytes into the calling
 * thread's ArchiveFileWriter, records file name, offset and length in an ArchiveIndex, and passes
 * that index to the DB writer. lock_ serialises appends, reads and drains.
 */
package com.renvador.archive.buffmgr;

import com.renvador.archive.ArchiveConfig;
import com.renvador.archive.ArchiveIndex;
import com.renvador.archive.atomtask.db.DBWriter;
import com.renvador.archive.atomtask.file.ArchiveFileWriter;
import com.renvador.common.pool.bytebuf.FixedByteBufPool;

import io.netty.buffer.ByteBuf;

import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class DataByteBuff extends DataBuff {

	private FixedByteBufPool bufpool =  FixedByteBufPool.getInstance() ;
	private ByteBuf byteBuf_ ;
	private int buffLenght ; 
	// 文件写入实例和数据库同步写入实例
	protected ArchiveFileWriter fileWriter = ArchiveFileWriter.getInstance();
	protected DBWriter db = new DBWriter();	

	
	private ReentrantLock lock_ =new   ReentrantLock();
	
	public DataByteBuff(String key){
		setKey(key);
		buffLenght=ArchiveConfig.getInstance().getBufLength() ;
		// The length is kept in buffLenght because destory returns the buffer to the pool under
		// that same length.
		byteBuf_ = bufpool.borrowObject(buffLenght) ;
		
	}
	
	/**
	 * 写入数据缓存
	 * @param data
	 * @throws Exception 
	 */
	public void writerBuf(byte [] data) throws Exception{
		
		lock_.lock();
		try {
			
			byteBuf_.writeBytes(data);
			
		} catch (Exception e) {
			e.printStackTrace();
			 throw new Exception();
		}finally{
			lock_.unlock();
		}
		
	}
	/**
	 * 读数据缓存
	 * @return
	 * @throws Exception 
	 */
	public byte[] readBuf() throws Exception{
		lock_.lock();
		try {
			
			byte [] data =new byte[byteBuf_.readableBytes()] ;
			byteBuf_.readBytes(data);
			return data ;
		} catch (Exception e) {
			e.printStackTrace();
			 throw new Exception();
		}finally{
			lock_.unlock();
		}
		
		
	}
	public int writerFile(FileOutputStream fileHandler_ )throws Exception{
		
		lock_.lock();
		int len =0 ;
		try {
			len = byteBuf_.readableBytes();
			if( len==0){
				return len ;
			}
			 // readBytes to the stream moves the reader index past the bytes written out.
			 // discardReadBytes then moves unread space to the front so the fixed buffer can be
			 // filled again. After draining 500 of 500 bytes, both indexes are back at 0.
			 byteBuf_.readBytes(fileHandler_, byteBuf_.readableBytes());
			 byteBuf_.discardReadBytes();
			
		} catch (Exception e) {
			e.printStackTrace();
			 throw new Exception();
		}finally{
			lock_.unlock();
		}		
		return len ;
	}
	
	
	
	
	public ByteBuf getByteBuf() {
		return byteBuf_;
	}


	@Override
	public void init() {
		
	}


	@Override
	public int size() {
		return byteBuf_.readableBytes() ;
	}

	@Override
	public void destory() {
		bufpool.returnObject(buffLenght, byteBuf_) ;
	}

	@Override
	public void write(boolean force) throws Exception {

		// The sequence number rises even when nothing is written, so the numbers in the indexes of
		// written chunks can skip values.
		addSn();			
		setWriteTime(new Date());
		// 写到文件
		ArchiveIndex index =buildIndex(getKey(), getSn()) ;
		// The file is written first so the index carries the file name, offset and length before
		// it goes to the DB. These fields are only set when bytes were written.
		// 用当前线程的写文件实例: 超时写出在别的工作线程执行, 不能与创建本缓存的线程写同一个文件
		ArchiveFileWriter.getInstance().writeData2File(this, index) ;
		// 没有数据写入文件，什么都不要做
		if(index.getLen()==0){
			return ;
		}
		
		// 写到同步DB
		db.toDb(index);
		
		
	}
	
	public ArchiveIndex buildIndex(String key , int sn ){
		ArchiveIndex index =new ArchiveIndex();
		index.setKey(key);
		index.setSn(sn);
		return index ;		
	}

}
