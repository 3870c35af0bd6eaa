/*
 * Holds one NioSocketConnector per event-handler class and opens blocking connections through
 * them. registerConnector creates a connector once per class, bound to that class's adaptor.
 * getConnectoin looks the connector up, waits for the connect to finish, and returns the future or
 * throws. The HashMap has no locking of its own, so callers keep it on one thread or guard it with
 * a lock.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import java.net.InetSocketAddress;
import java.util.HashMap;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * 按事件处理类保存 connector 并建立连接
 */
public class MinaClientFactoryImpl
{
    SimpleLogger logger_ = new SimpleLogger(getClass());

    HashMap<Class<? extends SvcEventHandler>, NioSocketConnector> connectorMap_ = new HashMap<Class<? extends SvcEventHandler>, NioSocketConnector>();

    public void registerConnector(Class<? extends SvcEventHandler> clazz)
    {
        // 如果已经注册了，不重复注册
        if (connectorMap_.containsKey(clazz))
        {
            return;
        }

        logger_.logInfo("REGISTER CONNECTOR : {} {} ", connectorMap_.size(),
                Thread.currentThread().getId());

        // 初始化一个connector，用于client端的handler
        NioSocketConnector connector = new NioSocketConnector();
        // A connect attempt gives up after 10000 ms, that is 10 seconds.
        connector.setConnectTimeoutMillis(10000L);
        connector.setHandler(new MinaClientFactoryIOHandlerAdaptor(clazz));

        connectorMap_.put(clazz, connector);

        logger_.logInfo("REGISTER CONNECTOR DONE: {} {} {}",
                connectorMap_.size(), Thread.currentThread().getId(), this);
    }

    public ConnectFuture getConnectoin(Class<? extends SvcEventHandler> clazz,
            String url, int port) throws Exception
    {
        // The class must be registered first; otherwise get returns null and this line throws a
        // NullPointerException.
        ConnectFuture cf = connectorMap_.get(clazz).connect(
                new InetSocketAddress(url, port));
        cf.awaitUninterruptibly();

        if (cf.isConnected())
        {
            return cf;
        }
        else
        {
            logger_.logDebug("连接失败: {}", url);

            // The failure cause recorded in the future is wrapped, so callers see why the connect
            // failed.
            throw new Exception(cf.getException());
        }
    }
}
