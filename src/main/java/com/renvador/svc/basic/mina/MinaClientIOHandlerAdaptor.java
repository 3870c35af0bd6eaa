/*
 * MINA handler bound to one pre-built SvcEventHandler, used by MinaClientImpl, where each
 * connector carries one client connection. Session events go straight to that instance instead of
 * being looked up on the session. Creation attaches a MinaEventSender and marks the handler
 * active; closing marks it inactive and closes the session.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端的绑定接口，主要负责事件处理
 */
public class MinaClientIOHandlerAdaptor extends IoHandlerAdapter
{
    SimpleLogger logger_ = new SimpleLogger(getClass());

    private SvcEventHandler handler_;

    public MinaClientIOHandlerAdaptor(SvcEventHandler handler)
    {
        handler_ = handler;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception
    {

        handler_.init();

        MinaEventSender sender = new MinaEventSender();
        // The sender is attached before handle_open, so the handler can already write from its
        // open callback.
        sender.setIoSession(session);

        handler_.setEventSender(sender);
        handler_.setHandler_id(session.getRemoteAddress().toString());
        handler_.setActive(true);
        handler_.handle_open();
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception
    {
        System.out.println("******** SESSION CLOSED" + session.getId() + ":" + session.getRemoteAddress());
        handler_.setActive(false);
        handler_.handle_closed();
        // close(true) closes at once without waiting for queued writes.
        session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception
    {

        handler_.handle_error(cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message)
            throws Exception
    {
         
        IoBuffer ioBuffer = (IoBuffer) message;
        // Copies limit() bytes, so a buffer with limit 100 yields a 100-byte array.
        byte[] b = new byte[ioBuffer.limit()];
        ioBuffer.get(b);
        
        handler_.handle_input(b);
        
        

    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
            throws Exception
    {
        // close(false) lets pending writes flush before the session closes.
        session.close(false);
    }
}
