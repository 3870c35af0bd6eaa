/*
 * Parses one MML command line into an upper-cased command body and a map of named parameters, then
 * reports on them once a syntax check has run. The constructor applies backspaces to the raw line.
 * initMMLCmd splits the body off at the first colon and cuts the rest into name=value chunks,
 * handing each to parseMMLCmdParam, which stores it under its upper-cased name marked MML_P_VALID.
 * MMLCmdSyntax.checkMMLCmdSyntax later fills jarFile_, className_ and funcName_ and overwrites
 * check results, after which getMMLCmdException and getMMLCmdParamVal read the map.
 */
package com.renvador.common.mml;

import com.renvador.common.logger.SimpleLogger;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class MMLCmd
{
    private SimpleLogger logger_ = new SimpleLogger(this.getClass());
    
    /**
     * The line after backspace editing; parsing reads only this, and error logs quote it.
     */
    public final String cmdLine_;
    public String cmdBody_;
    public String jarFile_;
    public String className_;
    public String funcName_;
    /**
     * Keyed by trimmed, upper-cased parameter name; a repeated name keeps only its last value.
     */
    public HashMap<String, MMLCmdParam> cmdParamMap_;
    
    
    public MMLCmd(String cmdLine)
    {
        cmdBody_ = "";
        jarFile_ = "";
        className_ = "";
        funcName_ = "";
        
        cmdLine_ = eraseBackspace(cmdLine);
        
        cmdParamMap_ = new HashMap<>();
    }
    
    
    /**
     * Each backspace character (0x08) drops the last character kept so far, or nothing when none
     * is kept. Example: LSTX, a backspace, then DEV gives LSTDEV.
     */
    private String eraseBackspace(String in)
    {
        String out = "";
        
        char[] chars = in.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            if (0x08 == chars[i])
            {
                if (!out.isEmpty())
                   out = out.substring(0, out.length() - 1);
            }
            else
            {
                out += chars[i];
            }
           
            
        }
        return out;
    }
    
    
    /**
     * Splits the chunk at its first equals sign, so a value may itself contain '='; logs and
     * returns false on a missing name or a blank value.
     */
    private boolean parseMMLCmdParam(String cmdParam2Val)
    {
        int pos = cmdParam2Val.indexOf("=");
        // pos < 1 covers both a missing '=' (-1) and an empty name ('=' at index 0).
        if (pos < 1)
        {
            logger_.logError("Parse cmdParam of CSTMMLCmd failed, EqualSignNotFoundException, cmdLine[{}], cmdParam2Val[{}]", 
                                    cmdLine_, cmdParam2Val);
            return false;
        }
        
        String cmdParamName = cmdParam2Val.substring(0, pos);
        String cmdParamVal = cmdParam2Val.substring(pos + 1);
        if (!StringUtils.isNotBlank(cmdParamName))
        {
            logger_.logError("Parse cmdParam of CSTMMLCmd failed, NullParamNameException, cmdLine[{}], cmdParam2Val[{}]", 
                                    cmdLine_, cmdParam2Val);
            return false;
        }
        
        if (!StringUtils.isNotBlank(cmdParamVal))
        {
            logger_.logError("Parse cmdParam of CSTMMLCmd failed, NullParamValException, cmdLine[{}], cmdParam2Val[{}]", 
                                    cmdLine_, cmdParam2Val);
            return false;
        }
       
        cmdParamName = cmdParamName.trim().toUpperCase();
        cmdParamVal = cmdParamVal.trim();
        
        
        /*
         * 命令参数值使用双引号时，去掉双引号
         */
        if (cmdParamVal.matches("^\".+\"$"))
        {
            // Only a value that starts and ends with a quote, with at least one character between,
            // loses its outer quotes: "bb,b" is stored as bb,b.
            cmdParamVal = cmdParamVal.replaceAll("^\"", "").replaceAll("\"$", "");
        }
        
        // Checked again because stripping quotes can leave a blank value, as with a quoted single
        // space.
        if (!StringUtils.isNotBlank(cmdParamVal))
        {
            logger_.logError("Parse cmdParam of CSTMMLCmd failed, NullParamValException, cmdLine[{}], cmdParam2Val[{}]", 
                                    cmdLine_, cmdParam2Val);
            return false;
        }
        
        MMLCmdParam mmlCmdParam = new MMLCmdParam();
        mmlCmdParam.checkResult_ = MMLCmdParam.MML_P_VALID;
        mmlCmdParam.cmdParamName_ = cmdParamName;
        mmlCmdParam.cmdParamVal_ = cmdParamVal;
        cmdParamMap_.put(cmdParamName, mmlCmdParam);
        return true;
    }
    
    
    /**
     * Returns false, after logging, when the line has no colon or a chunk is malformed; pairs
     * parsed before the failure stay in cmdParamMap_. cmdBody_ is appended to, so each instance is
     * parsed once.
     */
    public boolean initMMLCmd()
    {
        boolean isMatchColon = false;
        int index = 0;
        char[] chars = cmdLine_.toCharArray();
        
        //Get command body
        for(index = 0; index < chars.length; ++index)
        {
            switch(chars[index])
            {
                case ':':
                    isMatchColon = true;
                    break;
                    
                default:
                    cmdBody_ += chars[index];
                    break;
            }
            
            if (isMatchColon)
            {
                // Example: LST, three spaces and a tab, then DEV becomes LST DEV, the form the
                // syntax table is keyed by.
                cmdBody_ = cmdBody_.trim().toUpperCase();
                cmdBody_ = cmdBody_.replaceAll("\\s+", " ");
                // skip the colon itself
                ++index;
                // The break skips the loop's own increment, hence the manual one above, so the
                // parameter loop starts just after the colon.
                break;
            }
        }
        
        if (!isMatchColon)
        {
            logger_.logError("Parse cmdBody of CSTMMLCmd failed, NoColonFoundException, cmdLine[{}]", cmdLine_);
            return false;
        }
        
        
        //Extract command paramenters
        String  cmdParam2Val = "";
        // Set once the current chunk has seen '='; a ',' or ';' arriving before that is an error.
        boolean isMatchEqualSign = false;
        for(; index < chars.length; ++index)
        {
            switch(chars[index])
            {
                case '=':
                    cmdParam2Val += chars[index];
                    isMatchEqualSign = true;
                    break;
                    
                case ',':
                    if (!isMatchEqualSign)
                    {
                        logger_.logError("Parse cmdParam of CSTMMLCmd failed, NoParamNameFoundException, cmdLine[{}], cmdParam2Val[{}]", 
                                                cmdLine_, cmdParam2Val);
                        return false;
                    }
                    // Matches a chunk whose value has opened a quote that is not closed yet, so
                    // the comma belongs to the value and is kept. Example: at the first comma of
                    // PWD="bb,b", the chunk PWD="bb matches; at the second, PWD="bb,b" does not,
                    // and the chunk is parsed. The name must be letters only for this to apply.
                    if (cmdParam2Val.matches("^\\s*[a-zA-Z]+\\s*=\\s*\"[^\"]+"))
                    {
                        cmdParam2Val += chars[index];
                    }
                    else
                    {
                        if (!parseMMLCmdParam(cmdParam2Val))
                        {
                            return false;
                        }
                        
                        cmdParam2Val = "";
                        isMatchEqualSign = false;
                    }
                    break;
                    
                case ';':
                    // A ';' with nothing pending, as after a trailing comma or an empty parameter
                    // list, is ignored.
                    if (!StringUtils.isNotBlank(cmdParam2Val))
                    {
                        break;
                    }
                    
                    if (!isMatchEqualSign)
                    {
                        logger_.logError("Parse cmdParam of CSTMMLCmd failed, NoParamNameFoundException, cmdLine[{}], cmdParam2Val[{}]", 
                                                cmdLine_, cmdParam2Val);
                        return false;
                    }
                    // Same open-quote rule as for ','.
                    if (cmdParam2Val.matches("^\\s*[a-zA-Z]+\\s*=\\s*\"[^\"]+"))
                    {
                        cmdParam2Val += chars[index];
                    }
                    else
                    {
                        if (!parseMMLCmdParam(cmdParam2Val))
                        {
                            return false;
                        }
                        
                        cmdParam2Val = "";
                        isMatchEqualSign = false;
                    }
                    break;
                    
                default:
                    cmdParam2Val += chars[index];
                    break;
                
                
            }
            
        }
        
        // A chunk is only parsed when a ',' or ';' ends it; text left in cmdParam2Val after the
        // last one is not stored.
        return true;
    }



    /**
     * Fills exception from the first parameter, in HashMap iteration order, whose result is not
     * MML_P_VALID, then returns; when all are valid the exception is left unchanged. Only
     * MML_PVAL_INVALID shows the value, since required placeholders carry none.
     */
    public void getMMLCmdException(MMLCmdException exception)
    {
        Iterator<String> it  = cmdParamMap_.keySet().iterator();
        while(it.hasNext())
        {
            String  paramName = it.next();
            MMLCmdParam cmdParam = cmdParamMap_.get(paramName);
            switch(cmdParam.checkResult_)
            {
                case MMLCmdParam.MML_P_INVALID:
                    exception.errNo_ = MMLRetCodeMgr.RET_CODE_CMD_P_INVALID;
                    exception.errInfo_ = "参数名：" + paramName + "\r\n";
                    return;
                    
                case MMLCmdParam.MML_P_REQUIRED:
                    exception.errNo_ = MMLRetCodeMgr.RET_CODE_CMD_P_REQUIRED;
                    exception.errInfo_ = "参数名：" + paramName + "\r\n";
                    return;
                    
                case MMLCmdParam.MML_PVAL_INVALID:
                    exception.errNo_ = MMLRetCodeMgr.RET_CODE_CMD_P_VALUE;
                    exception.errInfo_ = "参数名：" + paramName + " ，参数值：" + cmdParam.cmdParamVal_ + "\r\n";
                    return;
            }
        }
    }
    
    /**
     * Looks up by trimmed, upper-cased name, so any case finds the stored key; returns null both
     * for an absent name and for a required placeholder, whose value is unset. cmdParamName must
     * not be null.
     */
    public String getMMLCmdParamVal(String cmdParamName)
    {
        MMLCmdParam cmdParam = cmdParamMap_.get(cmdParamName.trim().toUpperCase());
        if (cmdParam != null)
        {
           return cmdParam.cmdParamVal_;
        }
        else
        {
            return null;
        }
    }
    
    
    /**
     * Sample run: parses one line and prints its body and each stored parameter.
     */
    public static void main(String args[])
    {
        MMLCmd mmlCmd = new MMLCmd("LST   \tDEV:UID=aaa,PWD\" = bb,b\",OP=ccc;");
        
        mmlCmd.initMMLCmd();
        
        System.out.println();
        System.out.println();
        System.out.println("cmdLine[" + mmlCmd.cmdLine_ + "]");
        System.out.println("cmdBody[" + mmlCmd.cmdBody_ + "]");
        Iterator<String> it = mmlCmd.cmdParamMap_.keySet().iterator();
        while(it.hasNext())
        {
            String paramName = it.next();
            MMLCmdParam cmdParam = mmlCmd.cmdParamMap_.get(paramName);
            System.out.println("paramName[" + cmdParam.cmdParamName_ + "], paramVal[" + cmdParam.cmdParamVal_ + "]");
        }
        System.out.println();
        System.out.println();
    }
}
