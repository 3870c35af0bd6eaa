/*
 * Adapts a MINA IoSession to the SvcEventSender interface, so handlers can write raw bytes, check
 * liveness and close the session.
 */
package com.renvador.svc.basic.mina;

import com.renvador.svc.basic.SvcEventSender;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;

public class MinaEventSender implements SvcEventSender
{

    IoSession session = null;
    
    public void setIoSession(IoSession session)
    {
        this.session = session;
    }

    @Override
    public void sendObject(Object data)
    {
         
        
    }

    @Override
    public void sendBytes(byte[] out)
    {
        // IoBuffer.wrap shares the array instead of copying it, and the write is asynchronous, so
        // later changes to out may still reach the wire.
        session.write(IoBuffer.wrap(out));
 
        
    }

    @Override
    public boolean isActive()
    { 
        // Before setIoSession runs there is no session, which counts as inactive.
        if(session != null)
        {
            return session.isConnected();
        }
        
        return false;
    }

    @Override
    public void close()
    {
        session.close(true);
    }

}
