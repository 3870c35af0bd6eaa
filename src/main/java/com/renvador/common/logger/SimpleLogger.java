/*
 * Thin wrapper over an SLF4J logger named after a class or a string; each level method passes a
 * {}-placeholder format and its arguments straight through.
 */
package com.renvador.common.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleLogger {
	
	private Logger logger_ = null;
	
	public SimpleLogger(Class clazz){
		logger_ = LoggerFactory.getLogger(clazz);
	}
	
	public SimpleLogger(String name){
		logger_ = LoggerFactory.getLogger(name);
	}
	
	public void logError(String fmt,Object...inParams) {
		logger_.error(fmt, inParams);
	}

	public void logWarn(String fmt,Object...inParams) {
		logger_.warn(fmt, inParams);
	}
	
	public void logInfo(String fmt,Object...inParams) {
		logger_.info(fmt, inParams);
	}
	
	public void logDebug(String fmt,Object...inParams) {
		logger_.debug(fmt, inParams);
	}
	
	/**
	 * Prints the stack trace to standard error and also logs it at error level with an empty
	 * message.
	 */
	public void logError(Exception e) {
		e.printStackTrace();
		logger_.error("", e);
	}

}
