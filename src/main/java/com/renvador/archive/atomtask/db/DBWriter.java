/*
 * Records one ArchiveIndex entry by calling the pcpp_rt_traveldata_i procedure on the GDCP
 * database with its key, sn, file name, offset and length. Every exception is printed rather than
 * thrown, so a failed call returns 0. A null key is only logged, and the call still goes ahead.
 */
package com.renvador.archive.atomtask.db;

import com.renvador.archive.ArchiveIndex;
import com.renvador.common.db.DBStmt;
import com.renvador.common.db.ExeType;
import com.renvador.common.db.ProcParamType;

import java.beans.PropertyVetoException;
import java.sql.SQLException;

public class DBWriter
{

    private com.renvador.common.logger.SimpleLogger logger_ = new com.renvador.common.logger.SimpleLogger(getClass());

    public int toDb(ArchiveIndex dbindex) throws PropertyVetoException


    {
        if( dbindex.getKey() == null)
        {
            logger_.logError("Error Index -{}",dbindex.toFile());
        }

        int rowcnt = 0;
        DBStmt dbsql = null;

        try {
            dbsql = new DBStmt(ExeType.TYPE_PROC_QUERY);
            dbsql.connect("GDCP");
            // Tag k-1 declares the type of bind position k, so this array must follow the
            // bindParam calls below: string, integer, string, integer, integer.
            int dbparams[] = new int[5];
            dbparams[0] = ProcParamType.STRNIG;
            dbparams[1] = ProcParamType.INTEGER;
            dbparams[2] = ProcParamType.STRNIG;
            dbparams[3] = ProcParamType.INTEGER;
            dbparams[4] = ProcParamType.INTEGER;
            dbsql.prepareProcedure("pcpp_rt_traveldata_i", dbparams);
            dbsql.bindParam(1, dbindex.getKey());

            dbsql.bindParam(2, dbindex.getSn());
            dbsql.bindParam(3, dbindex.getFileName());
            dbsql.bindParam(4, dbindex.getOffset());
            dbsql.bindParam(5, dbindex.getLen());
            dbsql.exec();
            rowcnt = dbsql.getRowcnt();

        }
        catch(SQLException e)
        {
            e.printStackTrace();
        }
        catch(Exception  e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs after either catch, so the statement is closed even when an error was only
            // printed.
            if (dbsql != null)
                dbsql.close();

        }

        return (rowcnt);

    }

    public static void main(String[] args) {
    }

}
