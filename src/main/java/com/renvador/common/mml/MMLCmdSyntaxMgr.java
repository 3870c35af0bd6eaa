/*
 * Keeps the process-wide table of MML command definitions, keyed by normalised command body, and
 * serves syntax checks, listings and help output from it. loadMMLCmd reads one stored-procedure
 * row per command for the server type set by setSvrType, then that command's parameter rows, adds
 * the built-in HELP and REFRESH MML commands, and swaps the new map in under the write lock;
 * readers take the read lock. setSvrType must precede loading, since the query binds svrTypeID_. A
 * failed load returns -1 and leaves the current map in use.
 */
package com.renvador.common.mml;

import com.renvador.common.db.DBStmt;
import com.renvador.common.db.ExeType;
import com.renvador.common.db.ProcParamType;
import com.renvador.common.logger.SimpleLogger;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MMLCmdSyntaxMgr
{
    private SimpleLogger logger_ = new SimpleLogger(this.getClass());
    private static MMLCmdSyntaxMgr instance_ = null;
    private ReentrantReadWriteLock lock_;
    /**
     * Replaced as a whole on each successful load and never edited in place, so a reader under the
     * read lock sees either the old table or the new one.
     */
    private HashMap<String, MMLCmdSyntax> mmlSyntaxMap_;
    /**
     * 0 until setSvrType is called.
     */
    private int svrTypeID_;
    
    
    private MMLCmdSyntaxMgr()
    {
        lock_ = new ReentrantReadWriteLock();
        mmlSyntaxMap_ = new HashMap<>();
    }
    
    
    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized MMLCmdSyntaxMgr getInstance()
    {
        if (instance_ == null)
        {
            instance_ = new MMLCmdSyntaxMgr();
        }
        
        return instance_;
    }
    
    
    /**
     * Returns 0, or logs and returns -1 when any query throws, including a command's parameter
     * query rethrown by loadSyntaxParam. Each command's parameters are read right after its row,
     * on a second statement.
     */
    private int loadMMLCmd(HashMap<String, MMLCmdSyntax> mmlSyntaxMap)
    {
        DBStmt stmt = new DBStmt(ExeType.TYPE_PROC_QUERY);
        
        try
        {
            stmt.connectJDBC("GDCP");
            
            stmt.prepareProcedure("pcps_comm_mmlcmd_s", ProcParamType.INTEGER);
            stmt.bindParam(1, svrTypeID_);
            stmt.exec();
            
            ResultSet rs = stmt.getResultSet();
            while(rs.next())
            {
                MMLCmdSyntax cmdsyntax = new MMLCmdSyntax(rs.getString("cmd_body"), rs.getString("cmd_name"), 
                        rs.getString("jar_file"), rs.getString("handler_class"), rs.getString("handle_func"));
                
                // Key normalisation matches the lookups in checkMMLCmdSyntax and listMMLCmd:
                // MMLCmd bodies are upper-cased, so a body stored in any case is found.
                String cmdBody = rs.getString("cmd_body").trim().replaceAll("\\s+", " ").toUpperCase();
                mmlSyntaxMap.put(cmdBody, cmdsyntax);
                
                loadSyntaxParam(cmdsyntax, rs.getInt("cmd_id"));
            }
            
            return 0;
        }
        catch(Exception e)
        {
            logger_.logError("加载目录失败  {}", e);
            e.printStackTrace();
            return -1;
        }
        finally
        {
            stmt.close();
        }
    }

    
    /**
     * Errors are logged and thrown on, so the whole load fails and the previous map stays.
     */
    private void loadSyntaxParam(MMLCmdSyntax cmdsyntax, int cmdid) throws Exception
    {
        DBStmt stmt = new DBStmt(ExeType.TYPE_PROC_QUERY);
        
        try
        {
            stmt.connectJDBC("GDCP");

            stmt.prepareProcedure("pcps_comm_mmlcmdparam_s", ProcParamType.INTEGER);
            stmt.bindParam(1, cmdid);
            stmt.exec();

            ResultSet rs = stmt.getResultSet();
            while (rs.next())
            {
                // is_required is passed straight through as paramType_, so it is expected to hold
                // MML_PTYPE_REQUIRED or MML_PTYPE_OPTIONAL.
                cmdsyntax.addCmdParam(rs.getString("param_ename"), rs.getString("param_cname"),
                        rs.getInt("is_required"), rs.getString("param_regexpr"), 
                        rs.getString("optional_values"), rs.getBoolean("is_case_sensitive"));
            }
        }
        catch(Exception e)
        {
            logger_.logError("加载命令参数失败 {}  {}", cmdid, e);
            e.printStackTrace();
            throw e;
        }
        finally
        {
            stmt.close();
        }
    }

    
    /**
     * Builds a complete new map before touching the shared one.
     */
    public int loadMMLCmd()
    {
        HashMap<String, MMLCmdSyntax> mmlSyntaxMap = new HashMap<>();
        
        if (loadMMLCmd(mmlSyntaxMap) < 0)
        {
            return -1;
        }
        
        //MML Command HELP
        MMLCmdSyntax cmdSyntax = null;
        // Built-ins are added after the database rows, so a stored HELP or REFRESH MML row is
        // replaced by them.
        cmdSyntax = new MMLCmdSyntax("HELP", "查询MML命令详情", "", "com.renvador.common.mml.CSTMMLHandler", "helpMMLCmd");
        // Empty regex and value list mean CMD is checked for presence only.
        cmdSyntax.addCmdParam("CMD", "命令正文", MMLCmdParamSyntax.MML_PTYPE_REQUIRED, "", "");
        mmlSyntaxMap.put("HELP", cmdSyntax);
        
        cmdSyntax = new MMLCmdSyntax("REFRESH MML", "刷新MML命令缓存", "", "com.renvador.common.mml.CSTMMLHandler", "refMMLCmd");
        mmlSyntaxMap.put("REFRESH MML", cmdSyntax);
        
        
        // Only the reference swap needs the write lock; the database work above runs without it.
        lock_.writeLock().lock();
        mmlSyntaxMap_ = mmlSyntaxMap;
        lock_.writeLock().unlock();
        
        return 0;
    }
    
    
    /**
     * Returns false only for an unknown body; true still allows invalid or missing parameters,
     * which the caller reads through MMLCmd.getMMLCmdException. The whole check holds the read
     * lock, so a reload cannot swap the table mid-check.
     */
    public boolean checkMMLCmdSyntax(MMLCmd mmlCmd)
    {
        try
        {
            lock_.readLock().lock();
            // No upper-casing here; MMLCmd.initMMLCmd has already upper-cased cmdBody_.
            MMLCmdSyntax mmlSyntax = mmlSyntaxMap_.get(mmlCmd.cmdBody_.trim().replaceAll("\\s+", " "));
            if (mmlSyntax == null)
            {
                return false;
            }
            
            mmlSyntax.checkMMLCmdSyntax(mmlCmd);
        }
        finally
        {
            lock_.readLock().unlock();
        }
        
        return true;
    }
    
    
    public void setSvrType(int svrType)
    {
        svrTypeID_ = svrType;
    }
    
    
    /**
     * Writes one row per loaded command, its body and display name, in HashMap iteration order.
     */
    public void listMMLCmd(MMLChannel channel)
    {
        channel.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
        channel.addColName("MML Command", 30, true);
        channel.addColName("Chinese Name", 60, true);
        channel.openChannel();
        
        try
        {
            lock_.readLock().lock();
            Iterator<String> it = mmlSyntaxMap_.keySet().iterator();
            while(it.hasNext())
            {
                String cmdBody = it.next().toUpperCase().trim();
                MMLCmdSyntax cmdSyntax = mmlSyntaxMap_.get(cmdBody);
                channel.writeTable(cmdSyntax.cmdBody_, cmdSyntax.cmdCName_);
            }
        }
        finally
        {
            lock_.readLock().unlock();
        }
        
        channel.closeChannel();
    }
    
    
    /**
     * cmdBody is used as the key unchanged, so it must already be upper-cased with single spaces.
     * An unknown body gives RET_CODE_FAILED with an empty table.
     */
    public void helpMMLCmd(String cmdBody, MMLChannel channel)
    {
        lock_.readLock().lock();
        MMLCmdSyntax cmdSyntax = mmlSyntaxMap_.get(cmdBody);
        lock_.readLock().unlock();
        
        if (cmdSyntax == null)
        {
            channel.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "未知命令");
            channel.openChannel();
            channel.closeChannel();
            return;
        }
        
        channel.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
        channel.writeSummary(" MML Command: ").writeSummary(cmdBody).writeSummary("\r\n");
        channel.writeSummary("Chinese Name: ").writeSummary(cmdSyntax.cmdCName_).writeSummary("\r\n\r\n");
        channel.writeSummary("MML command parameter is as follows:\r\n");
        channel.setVFmt();
        channel.addColName("Param Name", 15, true);
        channel.addColName("Chinese Name", 80, true);
        channel.addColName("Is Required", 15, true);
        channel.addColName("Optional Values", 30, true);
        channel.addColName("Value Format", 30, true);
        channel.openChannel();
        
        Iterator<String> it = cmdSyntax.cmdParamMap_.keySet().iterator();
        while(it.hasNext())
        {
            String paramName = it.next();
            MMLCmdParamSyntax cmdParamSyntax = cmdSyntax.cmdParamMap_.get(paramName);
            // Is Required reads TRUE only when paramType_ equals MML_PTYPE_REQUIRED; optional
            // values and regex are shown as raw text.
            channel.writeTable(cmdParamSyntax.paramEName_, cmdParamSyntax.paramCName_, 
                    (MMLCmdParamSyntax.MML_PTYPE_REQUIRED == cmdParamSyntax.paramType_) ? "TRUE" : "FALSE", 
                     cmdParamSyntax.optionalVals_, cmdParamSyntax.paramRegExpr_);
        }
        
        channel.closeChannel();
    }
    
    
    /**
     * Reloads the table and, on success, answers with the new command list.
     */
    public void refMMLCmd(MMLCmd mmlCmd, MMLChannel channel)
    {
        if (loadMMLCmd() < 0)
        {
            channel.setResult(MMLRetCodeMgr.RET_CODE_FAILED, "刷新MML命令失败");
            channel.openChannel();
            channel.closeChannel();
            return;
        }
        
        listMMLCmd(channel);
    }
}
