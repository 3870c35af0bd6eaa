/*
 * Sends dispatch messages over one client connection to a single URL. send calls isActive(true),
 * which connects on first use or when the current client is inactive. A failed connect or write
 * sets disable, and after that isActive returns false and send fails without trying to reconnect.
 * Only activeCheck clears disable, and only after a fresh connect succeeds. Each connect builds a
 * new client and sets its handler's channel id so responses are queued under this channel.
 */
package com.renvador.despatch.channel;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.DespatchChannel;
import com.renvador.despatch.DespatchMsg;
import com.renvador.svc.basic.SvcClient;

import java.io.IOException;

/**
 * 简单通道 点对点连接通道
 */
public class SimpleChannel extends DespatchChannel {
    SimpleLogger logger_ = new SimpleLogger(this.getClass());

    long lasttry = 0;
    int RETRY = 60000;

    boolean disable = false;
    //客户端URL
    private String clientURL = null;
    /**
     * volatile so that a client replaced by connect on one thread is seen by threads calling send
     * or isActive.
     */
    volatile SvcClient client ;

    /**
     * 连接客户端
     *
     * @throws Exception
     */
    public void connect() throws Exception {
        // Records the attempt time before connecting, so it is set even when the connect fails.
        lasttry = System.currentTimeMillis();

        // Every connect replaces the field with a new client; the previous client is not closed
        // here.
        client = new SvcClient();
        client.setHandler(ChannelEventHandler.class);
        logger_.logDebug("DO CONNECT : [{}] , [{}]", this.getChannel_id(), clientURL);

            client.connect(clientURL);
            ChannelEventHandler handler = (ChannelEventHandler) client.getHandler();
            handler.setChannelId(this.getChannel_id());

    }

    @Override
    public boolean isActive() {
        // Never connects: it returns true unless disable is set, even when no client exists yet.
        return this.isActive(false);
    }


    /**
     * @param isConnect 如果连接 则会进行可用检测 并尝试连接
     */
    public boolean isActive(boolean isConnect) {

        if(disable){
            return false;
        }


        // Reduces to isConnect && (client == null || !client.isActive()).
        if ( (client == null && isConnect) || (client != null && !client.isActive() && isConnect)) {
            try {
                connect();
            } catch (Exception e) {
                logger_.logInfo("连接失败 [{}]", clientURL );
                disable = true;
                return false;
            }
        }
        return true;
    }

    /**
     * 基于生产者消费者进行处理
     */
    public void write(byte[] message) throws IOException {
        // Needs a non-null client, which send ensures through isActive(true).
        client.send(message);
    }


    @Override
    public void send(DespatchMsg msg) throws Exception {
        try{
            if (!this.isActive(true)) {
                throw new Exception("通道不活跃");
            }
            this.write(msg.getPackData());
        } catch (Exception e) {
            // Also set when the write itself throws, so one failed write blocks all sends until
            // activeCheck reconnects.
            disable = true;
            throw new Exception("数据通道异常");
        }
    }

    @Override
    public void addClientURL(String gdcpURL) throws Exception {
        // Used at the next connect; changing it does not replace a client that is already
        // connected.
        this.clientURL = gdcpURL;
    }

    @Override public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Simple Channel:");
        sb.append(this.getChannel_id());
        sb.append("\t");
        sb.append("Client Url:[");
        sb.append(clientURL);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void activeCheck() throws Exception {
        //尝试重新连接
        if (disable) {
            try {
                connect();
            } catch (Exception e) {
                logger_.logError("连接失败 [{}],{}", clientURL,e );
                return;
            }
            disable = false;
        }
    }


}
