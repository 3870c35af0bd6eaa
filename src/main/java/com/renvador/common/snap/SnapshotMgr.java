/*
 * Holds the process-wide snapshot directory in a lazily created singleton that uses double-checked
 * locking on a volatile field. The directory comes from the GDCP_SNAP_DIR environment variable and
 * can be replaced with setSnapDir. Snapshot builds file paths through createSnapPath. listSnap and
 * both getLatestSnap methods scan the directory and pick the newest snapshot by modification time.
 */
package com.renvador.common.snap;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.file.FileUtil;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SnapshotMgr {
	SimpleLogger logger_;
	String snapDir;
	
	private static volatile SnapshotMgr instance_ = null;
	private SnapshotMgr() {
		logger_ = new SimpleLogger(this.getClass());
		// This is null when the variable is unset, so later paths become relative until setSnapDir
		// is called.
		snapDir = System.getenv("GDCP_SNAP_DIR");
	}
	
	public static SnapshotMgr getInstance() {
		if(instance_ == null) {
			synchronized(SnapshotMgr.class) {
				if(instance_ == null) {
					instance_ = new SnapshotMgr();
				}
			}
		}
		return instance_;
	}
	
	public void setSnapDir(String snapDir) {
		this.snapDir = snapDir;
	}

	public String getSnapDir() {
		return snapDir;
	}
	
	public String createSnapPath(String file) {
		// With directory "/data" on Unix and file "snap.txt", the path is "/data/snap.txt".
		String path = snapDir == null ? "" : snapDir + File.separator;
		path += file;
		return path;
	}
	
	public List<File> listSnap() {
		logger_.logInfo("SNAP DIR: {}",snapDir);
		// The directory must be set: new File with a null String throws NullPointerException.
		List<File> list = FileUtil.list(new File(snapDir));
		Iterator<File> it = list.iterator();
		while(it.hasNext()) {
			File file = it.next();
			logger_.logInfo("SNAP INFO[NAME:{}, TIME:{}, SIZE:{}]",file.getName(), new Date(file.lastModified()), file.length()); 
		}
		return list;
	}
	
	public File getLatestSnap() {
		List<File> list = listSnap();
		File latestFile = null;
		Iterator<File> it = list.iterator();
		while(it.hasNext()) {
			File file = it.next();
			// The name only has to contain ".snap" somewhere. "snap.txt" is skipped. The strict
			// comparison keeps the earlier file on equal times, and an empty listing gives null.
			if(file.getName().contains(".snap"))
				if(latestFile == null)
					latestFile = file;
				else
					if(latestFile.lastModified() < file.lastModified())
						latestFile = file;
		}
		return latestFile;
	}
	
	public File getLatestSnap(String key) {
		List<File> list = listSnap();
		File latestFile = null;
		Iterator<File> it = list.iterator();
		while(it.hasNext()) {
			File file = it.next();
			// The key may match anywhere in the name, so the key "Snap" would also match
			// "CSTDemoSnap_….snap".
			if(file.getName().contains(key) && file.getName().contains(".snap"))
				if(latestFile == null)
					latestFile = file;
				else
					if(latestFile.lastModified() < file.lastModified())
						latestFile = file;
		}
		return latestFile;
	}

	
}
