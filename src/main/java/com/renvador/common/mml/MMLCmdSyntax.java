/*
 * Defines one MML command, its body, display name, handler target and parameter definitions, and
 * checks a parsed MMLCmd against it. The check copies the handler target onto the command,
 * validates each supplied parameter that has a definition, then adds an MML_P_REQUIRED placeholder
 * for each required parameter the command lacks. Supplied parameters without a definition keep
 * their parse result.
 */
package com.renvador.common.mml;

import java.util.HashMap;
import java.util.Iterator;

public class MMLCmdSyntax
{
    public String  cmdBody_;
    public String  cmdCName_;
    public String  jarFile_;
    public String className_;
    public String funcName_;
    
    /**
     * Keyed by trimmed, upper-cased English name, the same form MMLCmd uses for its keys.
     */
    public HashMap<String, MMLCmdParamSyntax> cmdParamMap_;


    public MMLCmdSyntax(String cmdBody, String cmdCName, String jarFile, String className, String funcName)
    {
        cmdBody_ = cmdBody;
        cmdCName_ = cmdCName;
        jarFile_ = jarFile;
        className_ = className;
        funcName_ = funcName;
        
        cmdParamMap_ = new HashMap<>();
    }


    /**
     * Defaults to case-insensitive matching of optional values.
     */
    public void addCmdParam(String paramEName, String paramCName, int paramType, String regExpr, String paramValues)
    {
        addCmdParam(paramEName, paramCName, paramType, regExpr, paramValues, true);
    }


    public void addCmdParam(String paramEName, String paramCName, int paramType, String regExpr, String paramValues, boolean ignoreCase)
    {
        // A repeated name replaces the earlier definition.
        paramEName = paramEName.trim().toUpperCase();

        MMLCmdParamSyntax cmdParamSyntax = new MMLCmdParamSyntax(paramEName, paramCName, paramType, regExpr, paramValues, ignoreCase);
        cmdParamMap_.put(paramEName, cmdParamSyntax);
    }


    /**
     * Expects an MMLCmd already parsed by initMMLCmd, so its keys are normalised.
     */
    public void checkMMLCmdSyntax(MMLCmd mmlCmd)
    {
        mmlCmd.jarFile_ = jarFile_;
        mmlCmd.className_ = className_;
        mmlCmd.funcName_ = funcName_;

        Iterator<String> it = mmlCmd.cmdParamMap_.keySet().iterator();
        while (it.hasNext())
        {
            String cmdParamName = it.next();
            MMLCmdParam mmlCmdParam = mmlCmd.cmdParamMap_.get(cmdParamName);
            MMLCmdParamSyntax cmdParamSyntax = cmdParamMap_.get(cmdParamName);
            if (cmdParamSyntax != null)
            {
                cmdParamSyntax.checkMMLCmdParam(mmlCmdParam);
            }
        }

        it = cmdParamMap_.keySet().iterator();
        while (it.hasNext())
        {
            String cmdParamName = it.next();
            MMLCmdParamSyntax cmdParamSyntax = cmdParamMap_.get(cmdParamName);
            MMLCmdParam mmlCmdParam = mmlCmd.cmdParamMap_.get(cmdParamName);

            // Example: HELP defines a required CMD; for the line HELP:; the map gains CMD marked
            // MML_P_REQUIRED with a null value, which getMMLCmdException reports as
            // RET_CODE_CMD_P_REQUIRED.
            if (mmlCmdParam == null)
            {
                if (MMLCmdParamSyntax.MML_PTYPE_REQUIRED == cmdParamSyntax.paramType_)
                {
                    mmlCmdParam = new MMLCmdParam();
                    mmlCmdParam.cmdParamName_ = cmdParamName;
                    mmlCmdParam.checkResult_ = MMLCmdParam.MML_P_REQUIRED;
                    mmlCmd.cmdParamMap_.put(cmdParamName, mmlCmdParam);
                }
            }
        }
    }
}
