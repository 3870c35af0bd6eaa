/*
 * Writes each dispatch message to a Redis list. The packed bytes are Base64 encoded and appended
 * with rpush to the list whose key is the client URL. The shard client is fetched lazily from the
 * Spring context inside isActive, so write relies on send having called isActive first. isActive
 * always returns true and activeCheck does nothing.
 */
package com.renvador.despatch.channel;

import com.renvador.common.config.SpringContextUtil;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.redis.RedisConst;
import com.renvador.common.redis.client.RedisClientShard;
import com.renvador.despatch.DespatchChannel;
import com.renvador.despatch.DespatchMsg;

import java.io.IOException;
import java.util.Base64;

/**
 * redis 通道 用于向redis队列中 写队列
 *   可用 性为 true
 */
public class RedisChannel extends DespatchChannel{

    SimpleLogger logger_ = new SimpleLogger(this.getClass());

    long lasttry = 0;
    int RETRY = 60000;

    boolean disable = false;
    //客户端URL 作为Redis队列的键
    private String clientURL = null;

    private RedisClientShard redisClientShard;

    public RedisChannel(){

    }

    @Override
    public boolean isActive(){
        if(redisClientShard == null){
            // The lookup happens once; later calls reuse the stored reference.
            redisClientShard = (RedisClientShard) SpringContextUtil.getBean(RedisConst.REDIS_CLIENT_SHARD);
        }
        return true;
    }



    /**
     * 基于生产者消费者进行处理
     */
    public void write(byte[] message) throws IOException {
        // Turns binary data into a string value; for example, the bytes 0x01 0x02 0x03 become
        // "AQID".
        String encoderMsg =  Base64.getEncoder().encodeToString(message);
        // Appends to the tail, so a reader taking from the head gets messages in send order.
        redisClientShard.rpush(clientURL,encoderMsg);
    }


    @Override
    public void send(DespatchMsg msg) throws Exception {
        try{
            if (!this.isActive()) {
                throw new Exception("通道不活跃");
            }
            this.write(msg.getPackData());
        } catch (Exception e) {
            // Any failure, including the Spring lookup, reaches the caller as one generic
            // exception.
            disable = true;
            throw new Exception("数据通道异常");
        }
    }

    @Override
    public void addClientURL(String gdcpURL) throws Exception {
        // The last call wins, so each channel writes to exactly one list.
        this.clientURL = gdcpURL;
    }

    @Override public String toString(){
        StringBuffer sb = new StringBuffer();
        sb.append("Redis Channel:");
        sb.append(this.getChannel_id());
        sb.append("\t");
        sb.append("Client Url:[");
        sb.append(clientURL);
        sb.append("]");
        return sb.toString();
    }

    @Override
    public void activeCheck() throws Exception {

    }
}
