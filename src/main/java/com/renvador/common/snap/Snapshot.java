/*
 * Saves one Java-serialized object per file and reads it back, for a subclass that supplies the
 * file name prefix. File names are resolved against the shared SnapshotMgr directory. The
 * createSnap overload without a name builds a timestamped name through createSnapFileName. The
 * File overload of readSnap reads any given path, such as one returned by getLatestSnap.
 */
package com.renvador.common.snap;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

public abstract class Snapshot<SER_OBJ extends Serializable>{
	/**
	 * Created per instance and tagged with the concrete subclass, so log lines show which snapshot
	 * type failed.
	 */
	SimpleLogger logger_;
	
	public Snapshot() {
		logger_ = new SimpleLogger(this.getClass());
	}
	
	public boolean createSnap(String fileName, SER_OBJ serobj) throws IOException {
		// With no snapshot directory set, the path is the bare name, relative to the working
		// directory.
		String filePath = SnapshotMgr.getInstance().createSnapPath(fileName);
		// Opening the stream truncates an existing file of the same name; a failure here escapes
		// as IOException instead of returning false.
		ObjectOutputStream oout = new ObjectOutputStream(new FileOutputStream(filePath));
		try {
			// Errors while writing, such as a non-Serializable field inside the object, are logged
			// and turned into false; the finally block still closes the stream.
			oout.writeObject(serobj);
		} catch(Exception e) {
			logger_.logError("保存快照失败 {} {}", filePath, e);
			logger_.logError(e);
			return false;
		} finally {
			oout.close();
		}
		return true;
	}
	
	public boolean createSnap(SER_OBJ serobj) throws IOException {
		// The generated name ends in ".snap", so the getLatestSnap methods will find this file,
		// unlike a caller-chosen name such as "snap.txt".
		return createSnap(createSnapFileName(), serobj);
	}
	
	public SER_OBJ readSnap(String fileName) throws Exception {
		// A null name returns null without touching the disk.
		if(fileName == null)
			return null;
		String filePath = SnapshotMgr.getInstance().createSnapPath(fileName);
		FileInputStream fin = new FileInputStream(filePath);
		ObjectInputStream oin;
		try {
			oin = new ObjectInputStream(fin);
		} catch(IOException e) {
			// 文件为空或文件头损坏, 关闭已打开的文件
			fin.close();
			throw e;
		}
		SER_OBJ serobj = null;
		try {
			// If the class is missing or the body is corrupt, the error is logged and null is
			// returned; the finally block still closes the stream.
			serobj = (SER_OBJ) oin.readObject();
		} catch(Exception e) {
			logger_.logError("读取快照失败 {} {}", filePath, e);
			logger_.logError(e);
			return serobj;
		} finally {
			oin.close();
		}
		return serobj;
	}
	
	/**
	 * Reads the given file as it is, without joining it to the snapshot directory.
	 */
	public SER_OBJ readSnap(File file) throws Exception {
		if(file == null)
			return null;
		logger_.logInfo("快照文件 {}",file.getAbsolutePath());
		FileInputStream fin = new FileInputStream(file);
		ObjectInputStream oin;
		try {
			oin = new ObjectInputStream(fin);
		} catch(IOException e) {
			// 文件为空或文件头损坏, 关闭已打开的文件
			fin.close();
			throw e;
		}
		SER_OBJ serobj = null;
		try {
			serobj = (SER_OBJ) oin.readObject();
		} catch(Exception e) {
			logger_.logError("读取快照失败 {} {}", file.getAbsolutePath(), e);
			logger_.logError(e);
			return serobj;
		} finally {
			oin.close();
		}
		return serobj;
	}
	
	public abstract String getSnapName();
	
	/**
	 * For the name "CSTDemoSnap" this yields "CSTDemoSnap_" plus a 14-digit local timestamp plus
	 * ".snap"; a null name becomes "DEFAULT_…".
	 */
	public String createSnapFileName() {
		String snapName = getSnapName();
		if(snapName == null)
			snapName = "DEFAULT";
		snapName = snapName + "_";
		// The stamp only goes down to the second, so two snapshots of the same type taken within
		// one second get the same name, and the second one overwrites the first.
		snapName = snapName + DateUtil.getDateString("yyyyMMddHHmmss", new Date());
		snapName = snapName + ".snap";
		return snapName;
	}
}
