/*
 * Declares two queue operations: one taking an MML channel, one returning queue statuses.
 */
package com.renvador.queue;

import com.renvador.common.mml.MMLChannel;
import com.renvador.queue.stats.QueueStatus;

import java.util.List;

public interface Queue_I {
	
	public void dispQueue(MMLChannel ch) ;
	
	public List<QueueStatus> getQueueStatus() ;

}
