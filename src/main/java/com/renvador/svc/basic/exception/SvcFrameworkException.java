/*
 * Checked exception for framework failures that carries a message together with the underlying
 * cause.
 */
package com.renvador.svc.basic.exception;

/**
 * 框架异常
 */
public class SvcFrameworkException extends Exception
{
    private static final long serialVersionUID = 3456826065910044628L;
    public SvcFrameworkException(String message, Exception exp)
    {
        super(message, exp);
    }
    
}
