/*
 * Builds and caches one ArchiveHandler per implementation class. It instantiates the class, picks
 * an atom task from the instance's type, and wraps that task in a handler. The HashMap is not
 * synchronized, but ArchiveDataCatalog gives each thread its own instance. Later calls for the
 * same class on that thread return the same handler.
 */
package com.renvador.archive.catalog;

import com.renvador.archive.atomtask.ArchiveAtomTask;
import com.renvador.archive.atomtask.DBAtomTask;
import com.renvador.archive.atomtask.DBBatchAtomTask;
import com.renvador.archive.atomtask.DBBuffAtomTask;
import com.renvador.archive.atomtask.DBProceBatchArchiveAtomTask;
import com.renvador.archive.atomtask.DBTimeOutAtomTask;
import com.renvador.archive.atomtask.FileBatchAtomTask;
import com.renvador.archive.atomtask.FileBuffAtomTask;
import com.renvador.archive.atomtask.FileOnceAtomTask;
import com.renvador.archive.atomtask.GetBufTask;
import com.renvador.archive.atomtask.MongoBuffAtomTask;
import com.renvador.archive.atomtask.TimeOutTask;
import com.renvador.archive.catalog.impl.ArchiveImpl;

import java.util.HashMap;

public class ArchiveDataCatalogImpl {
	
	
	
	public HashMap<Class<? extends ArchiveImpl>, ArchiveHandler> handlermap = new HashMap<Class<? extends ArchiveImpl>, ArchiveHandler>();

	public ArchiveHandler getHandler(Class<? extends ArchiveImpl> clazz) {

		ArchiveHandler handler = null;

		if (!handlermap.containsKey(clazz)) {

			try {

				// This needs an accessible no-argument constructor; when that fails, the checked
				// exceptions are caught below and the method returns null.
				ArchiveImpl impl = clazz.newInstance();
				ArchiveAtomTask task = null;
				// If a subclass never set implType, switching on the null value throws
				// NullPointerException, which this catch does not handle.
				switch (impl.getImplType()) {

				case file_Buff:

					task = new FileBuffAtomTask(impl);
					break;

				case file_batch:
					task = new FileBatchAtomTask(impl);
					break;

				case file_once:
					task = new FileOnceAtomTask(impl);
					break;

				case db_Buff:
					task = new DBBuffAtomTask(impl);
					break;

				case db_batch:
					task = new DBBatchAtomTask(impl);
					break;

				case getbuf:
					task = new GetBufTask(impl);
					break;

				case db_batch_all:
					task = new DBAtomTask(impl);
					break;

				case timeout_db_batch_all:
					task = new DBTimeOutAtomTask(impl);
					break;

				case timeout:
					task = new TimeOutTask(impl);
					break;

				case mongo_Buff:
					task = new MongoBuffAtomTask(impl);
					break;

				// mongo_batch uses the same buffered task class as mongo_Buff, so both kinds
				// behave alike here.
				case mongo_batch:
					task = new MongoBuffAtomTask(impl);
					break;

				case db_procedure_batch:
					task = new DBProceBatchArchiveAtomTask(impl);
					break;
				// Types with no case here, such as db_sql_batch, return null and are not cached,
				// so every later call instantiates the class again.
				default:
					return null;
				}

				handler = new ArchiveHandler(task);

				handlermap.put(clazz, handler);

			} catch (InstantiationException | IllegalAccessException e) {
				e.printStackTrace();
				return null;
			}
		}

		return handlermap.get(clazz);

	}
	

}
