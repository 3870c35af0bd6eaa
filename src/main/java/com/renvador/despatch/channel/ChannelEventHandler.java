/*
 * Handles events on a channel's client connection. Incoming bytes are unpacked into message
 * packages, and the serial number of each package of the common response type is added to the
 * shared response queue under this handler's channel id. The other callbacks only log. Channels
 * set the channel id right after connecting, so responses from a connected client are queued under
 * the owning channel.
 */
package com.renvador.despatch.channel;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.ChannelQueueMgr;
import com.renvador.despatch.DespatchCommonMsgType;
import com.renvador.svc.basic.SvcEventHandler;
import com.renvador.svc.rpc.msgpck.MsgPackage;
import com.renvador.svc.rpc.msgpck.MsgPacker;

import java.util.List;

public class ChannelEventHandler extends SvcEventHandler{
    SimpleLogger logger_ = new SimpleLogger(this.getClass());
    /**
     * Stays "DEFAULT" until a channel calls setChannelId, so a response read before that is queued
     * under "DEFAULT".
     */
    private  String channelId="DEFAULT";
    /**
     * One packer per handler; a single unpack call can return several packages, and they are
     * handled in the order returned.
     */
    MsgPacker packer = new MsgPacker();

    @Override
    public String generate_id(String id) {
        return id;
    }

    @Override
    public void handle_closed() {
        logger_.logDebug("Base Channel CLOSE: {}",this.getHandler_id());
    }

    @Override
    public void handle_error(Throwable error) {
        logger_.logDebug("Base Channel ERROR: {} {}",error,this.getHandler_id());
    }

    @Override
    public void handle_input(byte[] data) {
        List<MsgPackage> pckList = packer.unpack(data);
        // Packages of any other type are skipped without logging.
        for (MsgPackage pck : pckList) {
            if(pck.getMsgType() == DespatchCommonMsgType.COMMON_MSG_RESPONSE){
                //处理系统响应消息
                ChannelQueueMgr.getInstance().addToResponseQueue(this.getChannelId(), pck.getMsgSN());
            }
        }
    }

    @Override
    public void handle_open() {
        logger_.logDebug("Base Chennel OPEN");
    }

    @Override
    public void handle_send(byte[] data) {
        logger_.logDebug("Base Chennel SEND {}",data.length);
    }

    @Override
    public void init() {

    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
