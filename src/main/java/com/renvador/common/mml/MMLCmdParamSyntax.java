/*
 * Describes the allowed form of one command parameter and checks a parsed MMLCmdParam against it,
 * writing the verdict into checkResult_. A value must fully match paramRegExpr_ when one is set,
 * and must then equal an entry of the optional-value list when one is set; failing either gives
 * MML_PVAL_INVALID.
 */
package com.renvador.common.mml;

import org.apache.commons.lang.StringUtils;

public class MMLCmdParamSyntax
{
    public static final int MML_PTYPE_REQUIRED = 1;
    public static final int MML_PTYPE_OPTIONAL = 2;
    
    public final int paramType_;
    public final String paramEName_;
    public final String paramCName_;
    public final String paramRegExpr_;
    public final String optionalVals_;
    /**
     * Null when no optional values were given, which turns off the list check.
     */
    public final String[] optValArray_;
    
    public boolean ignoreCase_;
    
    
    /**
     * optionalVals_ keeps the raw text for help output, while the array is built from a copy with
     * all whitespace and one leading and one trailing comma removed. Example: " a, b ,c," gives
     * [a, b, c]; StringUtils.split also skips empty tokens, so "a,,b" gives [a, b].
     */
    public MMLCmdParamSyntax(String paramEName, String paramCName, int paramType, String regExpr, String optionalVals, boolean ignoreCase)
    {
        paramEName_ = paramEName;
        paramCName_ = paramCName;
        paramType_ = paramType;
        paramRegExpr_ = regExpr;
        
        optionalVals_ = optionalVals;
        if (StringUtils.isNotBlank(optionalVals))
        {
            optionalVals = optionalVals.replaceAll("\\s+", "");
            optionalVals = optionalVals.replaceAll("^,", "");
            optionalVals = optionalVals.replaceAll(",$", "");
            optValArray_ = StringUtils.split(optionalVals, ',');
        }
        else
        {
            optValArray_ = null;
        }
        
        ignoreCase_ = ignoreCase;
    }


    /**
     * The regex is tested first with String.matches, which needs the whole value to match; only a
     * passing value reaches the list. The value must be non-null, as every parsed value is.
     */
    void checkMMLCmdParam(MMLCmdParam mmlCmdParam)
    {
        if (StringUtils.isNotBlank(paramRegExpr_))
        {
            if (!mmlCmdParam.cmdParamVal_.matches(paramRegExpr_))
            {
               mmlCmdParam.checkResult_ = MMLCmdParam.MML_PVAL_INVALID;
               return;
            }
        }

        if (optValArray_ != null)
        {
            if (ignoreCase_)
            {
                for (int i = 0; i < optValArray_.length; ++i)
                {
                    if (mmlCmdParam.cmdParamVal_.equalsIgnoreCase(optValArray_[i]))
                    {
                        mmlCmdParam.checkResult_ = MMLCmdParam.MML_P_VALID;
                        return;
                    }
                }
            }
            else
            {
                for (int i = 0; i < optValArray_.length; ++i)
                {
                    if (mmlCmdParam.cmdParamVal_.equals(optValArray_[i]))
                    {
                        mmlCmdParam.checkResult_ = MMLCmdParam.MML_P_VALID;
                        return;
                    }
                }
            }
            // Reached only when no listed value matched.
            mmlCmdParam.checkResult_ = MMLCmdParam.MML_PVAL_INVALID;               
           return;
        }
            
        mmlCmdParam.checkResult_ = MMLCmdParam.MML_P_VALID;               
    }
}
