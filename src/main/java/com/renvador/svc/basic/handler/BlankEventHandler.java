/*
 * Event handler whose callbacks all do nothing, for use where a SvcEventHandler class is required
 * but no events need handling.
 */
package com.renvador.svc.basic.handler;

import com.renvador.svc.basic.SvcEventHandler;

/**
 * 空的事件处理类
 */
public class BlankEventHandler extends SvcEventHandler
{

    @Override
    public void init()
    {
        
        
    }

    @Override
    public void handle_closed()
    {
        
        
    }

    @Override
    public void handle_input(byte[] in)
    {
         
        
    }

    @Override
    public void handle_error(Throwable exp)
    {
        
        
    }

    @Override
    public void handle_send(byte[] out)
    {
         
        
    }

    @Override
    public String generate_id(String key)
    {
        
        // Returns null rather than an id, so callers get no generated value for any key.
        return null;
    }

    @Override
    public void handle_open()
    {
        
        
    }
  

	
}
