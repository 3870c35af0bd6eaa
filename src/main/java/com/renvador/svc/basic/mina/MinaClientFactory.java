/*
 * Singleton entry point that gives each calling thread its own MinaClientFactoryImpl through a
 * ThreadLocal, so connectors registered on one thread are not seen by others. Both public methods
 * delegate to the current thread's instance. registerConnector must therefore be called on the
 * same thread that later calls getConnectoin.
 */
package com.renvador.svc.basic.mina;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.svc.basic.SvcEventHandler;

import org.apache.mina.core.future.ConnectFuture;

/**
 * 调用线程级别的 workerPool
 */

public class MinaClientFactory
{
    SimpleLogger logger_ = new SimpleLogger(getClass());

    ThreadLocal<MinaClientFactoryImpl> factoryImpl_ = new ThreadLocal<MinaClientFactoryImpl>()
    {
        @Override
        protected MinaClientFactoryImpl initialValue()
        {
            try
            {
                return new MinaClientFactoryImpl();
            }
            catch (Exception e)
            {
                // If construction throws, the stack trace is printed and this thread's value
                // becomes null, so later calls on this thread throw a NullPointerException.
                e.printStackTrace();
            }

            return null;
        }
    };

    private volatile static MinaClientFactory instance_ = null;

    /**
     * Double-checked locking; because instance_ is volatile, other threads see a fully constructed
     * factory.
     */
    public static MinaClientFactory getInstance()
    {
        if (instance_ == null)
        {
            synchronized (MinaClientFactory.class)
            {
                if (instance_ == null)
                {
                    instance_ = new MinaClientFactory();
                }
            }
        }

        return instance_;
    }

    private MinaClientFactory()
    {
        logger_.logDebug("create mina client factory {}", Thread.currentThread()
                .getName());
    }

    public void registerConnector(Class<? extends SvcEventHandler> clazz)
    {
        factoryImpl_.get().registerConnector(clazz);
    }

    public ConnectFuture getConnectoin(Class<? extends SvcEventHandler> clazz,
            String url, int port) throws Exception
    {
        return factoryImpl_.get().getConnectoin(clazz, url, port);
    }
}
