/*
 * Error code and message filled in by MMLCmd.getMMLCmdException.
 */
package com.renvador.common.mml;

public class MMLCmdException
{
    public int errNo_ = 0;
    public String  errInfo_;
    
    public MMLCmdException()
    {
	    
    }
}
