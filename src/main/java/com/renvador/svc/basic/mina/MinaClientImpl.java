/*
 * Client that builds its own connector and handler on each connect call. connect instantiates the
 * handler class and wires a MinaClientIOHandlerAdaptor around it. It then blocks until the socket
 * connects or fails. close disposes the connector.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcClientImpl;

import java.net.InetSocketAddress;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * client 的实现类
 */
public class MinaClientImpl extends SvcClientImpl
{

    SimpleLogger logger_ = new SimpleLogger(getClass());
    NioSocketConnector connector_ = null;
    
    @Override
    public void connect(String url) throws Exception
    {
        //先创建一个新的事件处理对象
        handler_ = handler_clazz.newInstance();
        handler_.init();
        String[] ips = url.split(":");

        connector_ = new NioSocketConnector();

        connector_.setConnectTimeoutMillis(10000L);
        connector_.setHandler(new MinaClientIOHandlerAdaptor(getHandler()));

        ConnectFuture cf = connector_.connect(new InetSocketAddress(ips[0],
                Integer.parseInt(ips[1])));
        // Blocks for up to the 10-second connect timeout set above.
        cf.awaitUninterruptibly();

        if (cf.isConnected())
        {
            logger_.logDebug("连接成功: {}", url);
        }
        else
        {
            logger_.logDebug("连接失败: {}", url);
            // A failure surfaces as an Exception carrying the cause recorded in the future.
            throw new Exception(cf.getException());
        }

    }

    @Override
    public void close()
    {
        // Null until connect has created a connector, so close before connect does nothing.
        if (connector_ != null)
        {
            connector_.dispose();
        }
    }
}
