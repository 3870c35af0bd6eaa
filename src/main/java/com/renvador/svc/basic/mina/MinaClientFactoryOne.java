/*
 * Process-wide singleton that wraps one MinaClientFactoryImpl, so connectors are shared by all
 * threads. Both operations take the same ReentrantLock, which serialises registration and
 * connecting. getConnectoin waits for the connect to complete while it holds the lock. One slow
 * connect therefore holds up every other caller, for up to the connector's 10-second timeout.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.mina.core.future.ConnectFuture;

/**
 * 全局共享的 connector 工厂，访问时加锁
 */

public class MinaClientFactoryOne
{
    SimpleLogger logger_ = new SimpleLogger(getClass());

    MinaClientFactoryImpl factoryImpl_ = new MinaClientFactoryImpl();

    /**
     * Guards factoryImpl_, whose HashMap does no locking of its own.
     */
    private Lock _lock = new ReentrantLock();

    private volatile static MinaClientFactoryOne instance_ = null;

    /**
     * Lazy double-checked creation; volatile ensures other threads see a fully constructed
     * instance.
     */
    public static MinaClientFactoryOne getInstance()
    {
        if (instance_ == null)
        {
            synchronized (MinaClientFactoryOne.class)
            {
                if (instance_ == null)
                {
                    instance_ = new MinaClientFactoryOne();
                }
            }
        }

        return instance_;
    }

    private MinaClientFactoryOne()
    {
        logger_.logDebug("create mina client factory {}", Thread.currentThread()
                .getName());
    }

    public void registerConnector(Class<? extends SvcEventHandler> clazz)
    {
        _lock.lock();
        try
        {
            factoryImpl_.registerConnector(clazz);
        }
        catch (Exception e)
        {
            // Registration errors are logged and rethrown to the caller.
            logger_.logError("注册Connector失败 : {} {}", clazz, e);
            throw e;
        }
        finally
        {
            // Unlocking in finally releases the lock on both the normal and the rethrow path.
            _lock.unlock();
        }
    }

    public ConnectFuture getConnectoin(Class<? extends SvcEventHandler> clazz,
            String url, int port) throws Exception
    {
        _lock.lock();
        try
        {
            return factoryImpl_.getConnectoin(clazz, url, port);
        }
        catch (Exception e)
        {
            // Any connect failure is logged and rethrown to the caller.
            logger_.logError("获取ConnectFuture失败 : {} {} {} {}", clazz, url,
                    port, e);
            throw e;
        }
        finally
        {
            // Released in finally, so a failed connect does not leave the lock held.
            _lock.unlock();
        }
    }
}
