/*
 * Client that obtains its connection through the process-wide MinaClientFactoryOne, which keeps
 * one connector per handler class. setHandler records the class and registers its connector, so it
 * must run before connect. connect then blocks until the socket is connected and picks up the
 * handler instance that the connector's adaptor stored on the new session.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcClientImpl;
import com.renvador.svc.basic.SvcEventHandler;

import org.apache.mina.core.future.ConnectFuture;

/**
 * 通过共享的 connector 工厂建立连接的 client
 */

public class MinaClientByFactory extends SvcClientImpl
{

    SimpleLogger logger = new SimpleLogger(getClass());
    
    ConnectFuture future = null;


    @Override
    public void connect(String url) throws Exception
    {
        
        String[] ips = url.split(":");
        future = MinaClientFactoryOne.getInstance().getConnectoin(handler_clazz, ips[0],Integer.parseInt(ips[1]));
        // 事件处理对象由 session 创建时生成并挂在 session 属性上
        handler_ = (SvcEventHandler) future.getSession().getAttribute("csteventhandler");
    }

    @Override
    public void setHandler(Class<? extends SvcEventHandler> handler_class)
    {
       handler_clazz = handler_class;
       MinaClientFactoryOne.getInstance().registerConnector(handler_class);
    }

    @Override
    public void close() throws Exception
    {
        // close(false) lets pending writes flush before the session closes.
        future.getSession().close(false);
    }
   
    
}
