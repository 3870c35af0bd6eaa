/*
 * Connector-side MINA handler that creates a fresh SvcEventHandler of the configured class for
 * each session and forwards that session's events to it. The handler is stored on the session
 * under "csteventhandler". Every later callback, and MinaClientByFactory, reads it back from
 * there. Created sessions are wired up and then opened, while closed or idle sessions are shut
 * down.
 */
package com.renvador.svc.basic.mina;

import com.renvador.svc.basic.SvcEventHandler;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 用于特殊事件的处理的接口
 */
public class MinaClientFactoryIOHandlerAdaptor extends IoHandlerAdapter
{

    private Class<? extends SvcEventHandler> handler_class_;

    public MinaClientFactoryIOHandlerAdaptor(
            Class<? extends SvcEventHandler> handler_class)
    {
        handler_class_ = handler_class;
    }

    @Override
    public void sessionCreated(IoSession session) throws Exception
    {
        // newInstance needs an accessible no-argument constructor on the handler class.
        SvcEventHandler handler = handler_class_.newInstance();

        MinaEventSender sender = new MinaEventSender();
        sender.setIoSession(session);
        handler.setEventSender(sender);
        handler.setHandler_id(session.getRemoteAddress().toString());
        handler.init();

        // Stored before handle_open, so events triggered by opening already find the handler on
        // the session.
        session.setAttribute("csteventhandler", handler);

        handler.setActive(true);
        handler.handle_open();
    }

    @Override
    public void sessionClosed(IoSession session) throws Exception
    {
        System.out.println("******** SESSION CLOSED" + session.getId() + ":" + session.getRemoteAddress());
        SvcEventHandler handler = (SvcEventHandler) session
                .getAttribute("csteventhandler");
        handler.setActive(false);
        handler.handle_closed();
        // close(true) closes at once without waiting for queued writes.
        session.close(true);
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause)
            throws Exception
    {
        SvcEventHandler handler = (SvcEventHandler) session
                .getAttribute("csteventhandler");
        handler.handle_error(cause);
    }

    @Override
    public void messageReceived(IoSession session, Object message)
            throws Exception
    {
        SvcEventHandler handler = (SvcEventHandler) session
                .getAttribute("csteventhandler");
        
        IoBuffer ioBuffer = (IoBuffer) message;
        // The array length comes from limit(). A buffer with position 0 and limit 512 yields all
        // 512 bytes.
        byte[] b = new byte[ioBuffer.limit()];
        ioBuffer.get(b);
        
        handler.handle_input(b);
    }

    @Override
    public void sessionIdle(IoSession session, IdleStatus status)
            throws Exception
    {
        // close(false) lets pending writes flush before the session closes.
        session.close(false);
    }
}
