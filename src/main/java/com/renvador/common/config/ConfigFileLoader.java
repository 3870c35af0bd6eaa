/*
 * Base for reloadable config files. isChange compares the file's last-modified time with
 * lastChange and records the new time. Subclasses supply loadConfig. ConfigMoniter calls
 * loadConfig whenever isChange returns true.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;

import java.io.File;

public abstract  class ConfigFileLoader {
	
	public static final SimpleLogger log =  new  SimpleLogger( ConfigFileLoader.class);
	
	String configFile ;
	
	public abstract boolean loadConfig();
	
	/**
	 * This starts at construction time, so the first isChange reports a change unless the file's
	 * timestamp equals it. A missing file gives lastModified 0, which also counts as a change
	 * once.
	 */
	long lastChange= System.currentTimeMillis();
	
	
	public boolean  isChange() {
		File f = new File(configFile) ;
		long  timestamp  = f.lastModified();
		if(timestamp != lastChange){
			// The log is skipped when the previous value was 0, for example after
			// setLastChange(0).
			if(lastChange != 0){
				log.logInfo("ConfigFile: " + configFile + " has been MODIFIED");
			}
			lastChange = timestamp;
			return true;
		}
		return false;
	}


	
	
	public String getConfigFile() {
		return configFile;
	}


	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}


	public long getLastChange() {
		return lastChange;
	}




	public void setLastChange(long lastChange) {
		this.lastChange = lastChange;
	}
	
	
	
	
	
	
	
	
}
