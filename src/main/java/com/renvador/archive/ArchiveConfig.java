/*
 * Holds the tunable settings of the archive code in one shared instance: buffer flush thresholds,
 * a timeout, a write-chunk length, the Mongo batch size, and the size, name prefix and directory
 * for each of three kinds of output file. getInstance creates the shared instance on first use,
 * and setInstance can replace it outright. Building an instance creates the three default
 * directories, and each path setter creates its directory before storing the path. The other
 * settings are plain stored values with no range checks.
 */
package com.renvador.archive;

import java.io.File;

public class ArchiveConfig {
	
	/**
	 * Stays null until the first getInstance or setInstance call; getInstance builds the instance,
	 * and with it the default directories, on first use.
	 */
	private static ArchiveConfig instance= null;
	
	public static ArchiveConfig getInstance(){
 		if (instance == null) {
 			instance = new ArchiveConfig();
		}
		return instance;
	}
    /**缓存数据大小的阈值，超过此值后写出*/
	private int writeSize = 10240;
	
	/**
	 * Copied, together with writeSize, into every ArchiveAtomTask by that class's constructor.
	 */
	private int clearTimes= 5;
	
	private String tableName = "table_name";
	
    /**
     * Built once, when the instance is created, from the default tableName, giving "insert into
     * table_name (id,fileName) value  "; setTableName does not rebuild it, so a new table name
     * needs setIndexSql as well.
     */
    private String indexSql = new StringBuilder("insert into ")
			.append(tableName)
			.append(" (id,fileName) value  ")
			.toString();
    
    /**超时时间，毫秒*/
    private long timeOut = 60000;
    
    /**每次写入的数据大小*/
    private int bufLength = 1024*100;


	/**归档mongo时每批数据的大小，默认1000*/
	private int mongoSize = 1000;
	
	
    ///////////////////*****************///////////////////
	/**归档文件时，单个文件大小,默认大约10M，单位byte*/
    private long fileWriterFileSize = 10485760;
    
    /**归档文件时，文件名前缀，默认为”data“*/
    private String fileWriterFileName = "data";
    
	/**归档文件时，文件路径, 默认为相对路径的新目录"file"，注意如果通过setter方法来设置路径，则要以/结束*/
    private String fileWriterFilePath = "file/";
	
	
	
	///////////////////*****************///////////////////
	/**归档txt文件时，单个文件大小,默认大约1M，单位byte*/
    private long txt2FileFileSize = 1024*1000;
	
	/**归档txt文件时，文件前缀，默认"txt"*/
    private String txt2FileFileName = "txt";
	
	/**归档txt文件时，文件路径, 默认为相对路径的新目录"txt"，注意如果通过setter方法来设置路径，则要以/结束*/
    private String txt2FileFilePath = "txt/";
	
	
	
	///////////////////*****************///////////////////
	/**归档index索引文件时，单个文件大小,默认大约1M，单位byte*/
    private long index2FileFileSize = 1024*1000;
	
	/**归档index索引文件时，文件名前缀，默认"index"*/
    private String index2FileFileName_ = "index";
	
	/**归档index索引文件时，文件路径, 默认为相对路径的新目录"indexs"，注意如果通过setter方法来设置路径，则要以/结束*/
    private String index2FileFile_path = "indexs/";
    
	///////////////////*****************///////////////////
	
	public ArchiveConfig(){

        // Each default path is relative, so the directories appear under the process's working
        // directory; mkdir creates only the last level, which is enough for these single-segment
        // defaults.
        File file =new File(fileWriterFilePath);
        if(!file.exists()){
            file.mkdir();
        }
		File fileTxt =new File(txt2FileFilePath);
        if(!fileTxt.exists()){
            fileTxt.mkdir();
        }
		File fileIndex =new File(index2FileFile_path);
        if(!fileIndex.exists()){
            fileIndex.mkdir();
        }
	}
	/**
	 * Replaces the shared instance. Tasks that already exist keep the writeSize and clearTimes
	 * they copied, and passing null makes the next getInstance build a fresh default instance.
	 */
	public static void setInstance(ArchiveConfig instance) {
		ArchiveConfig.instance = instance;
	}
	/**
	 * Only ArchiveAtomTask objects created after this call see the new value, because each one
	 * copies writeSize in its constructor; the same holds for setClearTimes.
	 */
	public void setWriteSize(int writeSize) {
		this.writeSize = writeSize;
	}
	public void setClearTimes(int clearTimes) {
		this.clearTimes = clearTimes;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public void setIndexSql(String indexSql) {
		this.indexSql = indexSql;
	}
	public void setTimeOut(long outTime) {
		this.timeOut = outTime;
	}
	public void setBufLength(int bufLength) {
		this.bufLength = bufLength;
	}


	public void setFileWriterFileSize(long fileWriterFileSize) {
		this.fileWriterFileSize = fileWriterFileSize;
	}
	public void setFileWriterFileName(String fileWriterFileName) {
		this.fileWriterFileName = fileWriterFileName;
	}
	/**
	 * The path is stored even when mkdirs fails, so a later write can still hit a missing
	 * directory.
	 */
	public void setFileWriterFilePath(String fileWriterFilePath) {

        // mkdirs also creates any missing parent directories, unlike the constructor's mkdir, so a
        // nested path such as a/b/ works here.
        File file =new File(fileWriterFilePath);
        if(!file.exists()){
            file.mkdirs();
        }
		this.fileWriterFilePath = fileWriterFilePath;
	}
	public void setTxt2FileFileSize(long txt2FileFileSize) {
		this.txt2FileFileSize = txt2FileFileSize;
	}
	public void setTxt2FileFileName(String txt2FileFileName) {
		this.txt2FileFileName = txt2FileFileName;
	}
	public void setTxt2FileFilePath(String txt2FileFilePath) {
        File file =new File(txt2FileFilePath);
        if(!file.exists()){
            file.mkdirs();
        }
		this.txt2FileFilePath = txt2FileFilePath;
	}
	public void setIndex2FileFileSize(long index2FileFileSize) {
		this.index2FileFileSize = index2FileFileSize;
	}
	public void setIndex2FileFileName_(String index2FileFileName_) {
		this.index2FileFileName_ = index2FileFileName_;
	}
	public void setIndex2FileFile_path(String index2FileFile_path) {
        File file =new File(index2FileFile_path);
        if(!file.exists()){
            file.mkdirs();
        }
		this.index2FileFile_path = index2FileFile_path;
	}
	
	public int getWriteSize() {
		return writeSize;
	}
	public int getClearTimes() {
		return clearTimes;
	}
	public String getTableName() {
		return tableName;
	}
	public String getIndexSql() {
		return indexSql;
	}
	public long getTimeOut() {
		return timeOut;
	}
	public int getBufLength() {
		return bufLength;
	}
	public long getFileWriterFileSize() {
		return fileWriterFileSize;
	}
	public String getFileWriterFileName() {
		return fileWriterFileName;
	}
	public String getFileWriterFilePath() {
		return fileWriterFilePath;
	}
	public long getTxt2FileFileSize() {
		return txt2FileFileSize;
	}
	public String getTxt2FileFileName() {
		return txt2FileFileName;
	}
	public String getTxt2FileFilePath() {
		return txt2FileFilePath;
	}
	public long getIndex2FileFileSize() {
		return index2FileFileSize;
	}
	public String getIndex2FileFileName_() {
		return index2FileFileName_;
	}
	public String getIndex2FileFile_path() {
		return index2FileFile_path;
	}
	public int getMongoSize() {
		return mongoSize;
	}
	/**
	 * MongoBuffAtomTask reads this once in its constructor, so only tasks built after the change
	 * use the new batch size.
	 */
	public void setMongoSize(int mongoSize) {
		this.mongoSize = mongoSize;
	}

	
}
