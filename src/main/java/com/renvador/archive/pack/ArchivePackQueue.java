/*
 * Runs one shared queue whose worker loop takes ArchivePackData items one at a time and calls save
 * on each. The instance is started in the static block as soon as the class loads. Any exception
 * from a save is logged, and the loop goes on to the next item.
 */
package com.renvador.archive.pack;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.queue.Queue;

/**
 * 
 * 类说明 :存储ArchivePack所继承类的队列
 */
public class ArchivePackQueue extends Queue<ArchivePackData> {

	private final SimpleLogger logger = new SimpleLogger(this.getClass());

	private static final ArchivePackQueue INATANCE = new ArchivePackQueue();

	static {
		INATANCE.start("ArchivePackQueue", 1, 10000);
	}

	public static ArchivePackQueue getInstance() {
		return INATANCE;
	}

	@Override
	public void svc() {
		while (true) {

			try {

				ArchivePackData packData = this.getq();

				packData.save();
			}
			catch (Exception e) {
				logger.logError("save pack data error ex[{}]", e);
				logger.logError(e);
			}
		}

	}

}
