/*
 * Maps integer message types to archive implementation classes and gives each calling thread its
 * own handler for a type. Callers register classes with putCatalog before calling getHandler. The
 * shared map is concurrent, while building and caching handlers happen in a per-thread
 * ArchiveDataCatalogImpl.
 */
package com.renvador.archive.catalog;

import com.renvador.archive.catalog.impl.ArchiveImpl;
import com.renvador.common.logger.SimpleLogger;

import java.util.concurrent.ConcurrentHashMap;

public class ArchiveDataCatalog {

	SimpleLogger logger_ = new SimpleLogger(this.getClass());

	ConcurrentHashMap<Integer, Class<? extends ArchiveImpl>> catalog = new ConcurrentHashMap<>();

	private volatile static ArchiveDataCatalog instance_ = null;

	/**
	 * Double-checked locking: the volatile field lets a thread that skips the lock still see a
	 * fully built instance.
	 */
	public static ArchiveDataCatalog getInstance() {
		if (instance_ == null) {
			synchronized (ArchiveDataCatalog.class) {
				if (instance_ == null) {
					instance_ = new ArchiveDataCatalog();
				}
			}
		}

		return instance_;
	}

	// each thread keeps its own handler cache
	ThreadLocal<ArchiveDataCatalogImpl> threadCatalog_ = new ThreadLocal<ArchiveDataCatalogImpl>() {  
        @Override  
        protected ArchiveDataCatalogImpl initialValue() {  
            return new ArchiveDataCatalogImpl();  
        }  
    };  

	public void putCatalog(Integer msgType, Class<? extends ArchiveImpl> implClass) {
		catalog.put(msgType, implClass);
		logger_.logDebug("add type: {},class: {} sucess~!", msgType, implClass.getName());
	}

	public ArchiveHandler getHandler(Integer msgType) throws Exception {

		Class<? extends ArchiveImpl> clazz = catalog.get(msgType);
		// An unregistered type gives null instead of an exception, so callers must check the
		// result.
		if (clazz == null) {
			logger_.logDebug("NO ARCHIVE HANDLER FOR {}", msgType);
			return null;
		}

		return threadCatalog_.get().getHandler(catalog.get(msgType));
	}

}
