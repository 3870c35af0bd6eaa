/*
 * Implementation kinds. ArchiveDataCatalogImpl maps each to an atom task, except db_sql_batch,
 * which has no case there.
 */
package com.renvador.archive.catalog.impl;

public enum ArchiveImplType {
	file_Buff, file_batch,file_once, db_Buff, db_batch,getbuf, db_batch_all,timeout_db_batch_all,timeout, mongo_Buff,mongo_batch,db_sql_batch,db_procedure_batch

}
