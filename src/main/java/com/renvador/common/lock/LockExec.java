/*
 * Subclasses supply exec(), the no-argument work run under a lock.
 */
package com.renvador.common.lock;

public abstract class LockExec {
	
	/**
	 * 锁内执行操作
	 */
	public abstract void exec();

}
