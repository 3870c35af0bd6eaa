/*
 * One parsed parameter: its upper-cased name, its value, and a check result taken from the four
 * constants below.
 */
package com.renvador.common.mml;

public class MMLCmdParam
{
    public static final int MML_P_VALID = 0;
    public static final int MML_P_INVALID = 1;
    public static final int MML_P_REQUIRED = 2;
    public static final int MML_PVAL_INVALID = 3;
    
    
    public int      checkResult_;
    public String  cmdParamName_;
    public String  cmdParamVal_;
    
}
