/*
 * Runs DataDB records against the database, one statement each. saveDatas hands every record to
 * toDb and only logs a failure, so one bad record does not stop the ones after it. toDb picks the
 * statement kind from the first non-blank character of the statement text, has getSqlStmt or
 * getProcStmt connect, prepare and bind it, then executes it and returns its row count. The
 * statement is closed in finally on success or failure.
 */
package com.renvador.archive.atomtask.db;

import com.renvador.archive.buffmgr.DataDB;
import com.renvador.common.db.DBStmt;
import com.renvador.common.db.ExeType;
import com.renvador.common.db.ProcParamType;
import com.renvador.common.logger.SimpleLogger;

import java.util.Date;
import java.util.List;

import javax.management.RuntimeErrorException;

public class DBInsert
{
    /**
     * Database name used only for procedure calls; plain SQL connects to the record's own database
     * name, upper-cased.
     */
    private String DBName = "GDCP";
    private SimpleLogger logger_ = new SimpleLogger(getClass());


    public void saveDatas(List<DataDB> datas)
    {
        // A null list fails here, outside the try; exceptions from a single record are caught per
        // record.
        for(DataDB ddb:datas)
        {
            try
            {
                toDb(ddb);
            }
            catch(Exception e){
                logger_.logError("WHAT THE HELL handle_error:{}",e.getLocalizedMessage());
            }
        }
    }
    public int toDb(DataDB ddb) throws Exception
    {
        int rowcnt = -1;
        DBStmt dbStmt=null;
        //根据SQL判断
        char firstChar = ddb.getdBStmt().trim().toUpperCase().charAt(0);
        // An empty or all-blank statement has already failed at charAt(0) above, before this try,
        // so there is nothing to close in that case.
        try {
            // Example: "  insert into t values(?)" trims and upper-cases to 'I' and runs as
            // TYPE_INSERT; any text starting with P is called as a procedure; a leading D or any
            // other letter throws.
            switch(firstChar) {
            case 'I':
                dbStmt = new DBStmt(ExeType.TYPE_INSERT);
                getSqlStmt(dbStmt, ddb);
                break;
            case 'U':
                dbStmt = new DBStmt(ExeType.TYPE_UPDATE);
                getSqlStmt(dbStmt, ddb);
                break;
            case 'P':
                dbStmt = new DBStmt(ExeType.TYPE_PROC_CUD);
                getProcStmt(dbStmt, ddb);
                break;
            case 'S':
                dbStmt = new DBStmt(ExeType.TYPE_QUERY);
                getSqlStmt(dbStmt, ddb);
                break;
            default:
                throw new RuntimeErrorException(null);
            }
            dbStmt.exec();

            rowcnt = dbStmt.getRowcnt();
        } finally {
            // dbStmt is still null when the default branch throws, so this check keeps close from
            // failing in that case.
            if (dbStmt != null) {
                dbStmt.close();
            }
        }
        return rowcnt;
    }
    private void getSqlStmt(DBStmt dbStmt,DataDB ddb) throws Exception
    {
        dbStmt.connect(ddb.getDbName().toUpperCase());
        dbStmt.prepareSql(ddb.getdBStmt());
        // Position i reads three parallel entries: getFilled(i) is the type tag, getIndex(i) the
        // placeholder index and getValue(i) the value, which must be the matching boxed type or
        // the cast throws ClassCastException.
        int paramCount = ddb.getParams().getParamFilled().size();
        for (int i = 0; i < paramCount; i++) {

            int paramType = ddb.getParams().getFilled(i);

            switch (paramType) {
            case ProcParamType.INTEGER:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Integer)ddb.getParams().getValue(i)).intValue());
                break;
            case ProcParamType.STRNIG:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        (String)ddb.getParams().getValue(i));
                break;
            case ProcParamType.DATE:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        (Date)ddb.getParams().getValue(i));
                break;
            case ProcParamType.LONG:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Long)ddb.getParams().getValue(i)).longValue());
                break;
            case ProcParamType.FLOAT:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Float)ddb.getParams().getValue(i)).floatValue());
                break;
            case ProcParamType.DOUBLE:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Double)ddb.getParams().getValue(i)).doubleValue());
                break;
            // An unrecognised type tag aborts the whole record, which saveDatas then only logs.
            default:
                throw new RuntimeErrorException(null);
            }
        }
    }

    private void getProcStmt(DBStmt dbStmt,DataDB ddb) throws Exception
    {
        // Procedures always connect to DBName and ignore the record's getDbName.
        dbStmt.connect(DBName);
        int paramCount = ddb.getParams().getParamFilled().size();
        int[] parms = new int[paramCount];
        dbStmt.prepareProcedure(ddb.getdBStmt(), parms);
        for (int i = 0; i < paramCount; i++) {

            int paramType = ddb.getParams().getFilled(i);
            parms[i] = paramType;
            switch (paramType) {
            case ProcParamType.INTEGER:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Integer)ddb.getParams().getValue(i)).intValue());
                break;
            case ProcParamType.STRNIG:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        (String)ddb.getParams().getValue(i));
                break;
            case ProcParamType.DATE:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        (Date)ddb.getParams().getValue(i));
                break;
            case ProcParamType.LONG:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Long)ddb.getParams().getValue(i)).longValue());
                break;
            case ProcParamType.FLOAT:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Float)ddb.getParams().getValue(i)).floatValue());
                break;
            case ProcParamType.DOUBLE:
                dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(),
                        ((Double)ddb.getParams().getValue(i)).doubleValue());
                break;
            default:
                throw new RuntimeErrorException(null);
            }
        }
    }
}
