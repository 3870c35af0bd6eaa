/*
 * Executes DataDB records one statement at a time. saveDatas passes each record to toDb, which
 * picks the statement kind from the first non-blank character, binds it through getSqlStmt or
 * getProcStmt, executes it and closes it in finally. toDb catches every exception itself and
 * returns -1, so callers see failures only in the log and in the return value. Procedure calls
 * bind arrays and also log counts and timing.
 */
package com.renvador.archive.atomtask.db;

import com.renvador.archive.buffmgr.DataDB;
import com.renvador.common.db.DBStmt;
import com.renvador.common.db.ExeType;
import com.renvador.common.db.ProcParamType;
import com.renvador.common.logger.SimpleLogger;

import java.sql.ResultSet;
import java.util.Date;
import java.util.List;

import javax.management.RuntimeErrorException;

public class DBatchOpertion {
    /**
     * Database used only for procedure calls; plain SQL connects to the record's own database
     * name, upper-cased.
     */
    private String DBName = "GDCP";
    private SimpleLogger logger_ = new SimpleLogger(getClass());

    public void saveDatas(List<DataDB> datas) {
        // A null list throws here, outside the per-record try.
        for (DataDB ddb : datas) {
            try {
                toDb(ddb);
            } catch (Exception e) {
                logger_.logError("WHAT THE HELL handle_error:{}", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public int toDb(DataDB ddb) throws Exception {
        // Stays -1 when anything in the try fails, including an empty statement at charAt(0),
        // since that call is inside the try here.
        int rowcnt = -1;
        DBStmt dbStmt = null;

        // 根据SQL判断
        try {

            char firstChar = ddb.getdBStmt().trim().toUpperCase().charAt(0);
            // Example: "  select ..." trims and upper-cases to 'S' and runs as TYPE_QUERY; a
            // statement starting with any letter other than I, U, P or S throws and ends with -1.
            switch (firstChar) {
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
            // The timing brackets only exec, not connecting or binding, and is used only in the
            // procedure log line.
            long start = System.currentTimeMillis();
            ResultSet rs = dbStmt.exec();
            long end = System.currentTimeMillis();

            // For a procedure, parameter 0 must hold an array; its length is logged as records
            // submitted, beside the count read from column 1 of the result. Plain SQL binds scalars
            // and has no such result: its row count is read as it is.
            if (firstChar == 'P') {
                Object[] keys = (Object[]) ddb.getParams().getValue(0);
                Integer stored = rs.getInt(1);
                rs.close();
                logger_.logInfo("执行存储过程【{}】, 提交记录【{}】条，成功入库【{}】条，用时【{}】ms", ddb.getdBStmt(), keys.length, stored, end - start);
            }
            rowcnt = dbStmt.getRowcnt();
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so rowcnt keeps -1; the finally still closes
            // any statement that was created.
            logger_.logError("发生异常 {} ", e);
            logger_.logError(e);
        } finally {
            if (dbStmt != null) {
                dbStmt.close();
            }
        }
        return rowcnt;
    }

    /**
     * Binds scalar values only: position i uses getFilled(i) as the type tag, getIndex(i) as the
     * placeholder index and getValue(i) as the value, which must be the matching boxed type or the
     * cast throws.
     */
    private void getSqlStmt(DBStmt dbStmt, DataDB ddb) throws Exception {
        dbStmt.connect(ddb.getDbName().toUpperCase());
        dbStmt.prepareSql(ddb.getdBStmt());
        int paramCount = ddb.getParams().getParamFilled().size();
        for (int i = 0; i < paramCount; i++) {

            int paramType = ddb.getParams().getFilled(i);

            switch (paramType) {
                case ProcParamType.INTEGER:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), ((Integer) ddb.getParams().getValue(i)).intValue());
                    break;
                case ProcParamType.STRNIG:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (String) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.DATE:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Date) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.LONG:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), ((Long) ddb.getParams().getValue(i)).longValue());
                    break;
                case ProcParamType.FLOAT:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), ((Float) ddb.getParams().getValue(i)).floatValue());
                    break;
                case ProcParamType.DOUBLE:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), ((Double) ddb.getParams().getValue(i)).doubleValue());
                    break;
                default:
                    // An unknown tag ends the record with -1 through toDb's catch.
                    throw new RuntimeErrorException(null);
            }
        }
    }

    /**
     * Procedures always connect to DBName and bind arrays only, one array per parameter, cast to
     * the element type named by the tag.
     */
    private void getProcStmt(DBStmt dbStmt, DataDB ddb) throws Exception {
        dbStmt.connect(DBName);
        int paramCount = ddb.getParams().getParamFilled().size();
        int[] parms = new int[paramCount];
        dbStmt.prepareProcedure(ddb.getdBStmt(), parms);
        for (int i = 0; i < paramCount; i++) {

            int paramType = ddb.getParams().getFilled(i);
            parms[i] = paramType;
            switch (paramType) {
                // 101,102,103,104,105,106
                // int,string,date,long,float,double
                case ProcParamType.INTEGER_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Integer[]) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.STRING_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (String[]) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.DATE_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Date[]) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.FLOAT_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Float[]) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.DOUBLE_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Double[]) ddb.getParams().getValue(i));
                    break;
                case ProcParamType.LONG_ARRAY:
                    dbStmt.bindParam(ddb.getParams().getIndex(i).intValue(), (Long[]) ddb.getParams().getValue(i));
                    break;
                // Any tag other than the six array tags, scalar ones included, throws here, and
                // toDb returns -1 for the record.
                default:
                    throw new RuntimeErrorException(null);
            }
        }
    }
}
