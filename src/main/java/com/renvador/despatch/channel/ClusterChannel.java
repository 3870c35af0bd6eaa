/*
 * Sends dispatch messages over a pool of clients keyed by URL. A selector maps the message key to
 * a URL, and the client is looked up in activeMap_. A client whose connect or send fails is
 * closed, moved to deadMap_ and removed from the selector, and activeCheck later reconnects dead
 * clients and moves them back. setSelector must run before any client is added, because add,
 * disable, enable, select and toString all call the selector directly. Clients connect lazily on
 * their first send, and every connect sets the handler's channel id so responses are queued under
 * this channel.
 */
package com.renvador.despatch.channel;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.despatch.DespatchChannel;
import com.renvador.despatch.DespatchMsg;
import com.renvador.despatch.channel.selector.ConsistentHashSelector;
import com.renvador.despatch.channel.selector.RandomSelector;
import com.renvador.despatch.channel.selector.SequenceSelector;
import com.renvador.svc.basic.SvcClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cluster 客户端 用于客户端的Client 选择和分发
 */
public class ClusterChannel extends DespatchChannel{
    private static SimpleLogger logger_ = new SimpleLogger(ClusterChannel.class);
    /**
     * Null until setSelector runs; calls that reach the selector before then throw
     * NullPointerException.
     */
    ClusterSelector selector = null;
    /**
     * Each URL is kept in only one of activeMap_ and deadMap_; moves between the two go through
     * activeTotDead and deadToActive.
     */
    private HashMap<String,SvcClient> activeMap_ = new HashMap<>();
    private HashMap<String,SvcClient> deadMap_ = new HashMap<>();

    public ClusterChannel(){}

    public void setSelector(String selectorType){
        logger_.logInfo("为通道[{}]设置Selector类型: [{}]",this.getChannel_id(),selectorType);
        // A null type throws NullPointerException from the switch. An unknown name falls back to a
        // random selector but is still stored as its type label.
        switch (selectorType){
            case "RANDOM":
                selector = new RandomSelector();
                selector.setSelectorType(selectorType);
                 break;
            case "SEQUENCE":
                selector = new SequenceSelector();
                selector.setSelectorType(selectorType);
                  break;
            case "CONSISTENT_HASH"://一致性hash
                selector = new ConsistentHashSelector();
                selector.setSelectorType(selectorType);
                break;
            default:
                logger_.logInfo("无法识别Selector类型[{}]，设置为随机选择器",selectorType);
                selector = new RandomSelector();
                selector.setSelectorType(selectorType);
        }
    }

    @Override
    public void send(DespatchMsg msg) throws Exception {
        logger_.logDebug("KEY IS {}",msg.getMsgKey());
        SvcClient client = select(msg.getMsgKey());
        if(client == null ){
            throw new Exception("没有可用的客户端");
        }
        try{
            // A client from addClient is not connected until the first message routed to it.
            if(!client.isActive()){
                client.connect();
                ChannelEventHandler handler = (ChannelEventHandler)client.getHandler();
                // The handler only exists after connect, so the channel id is set here for
                // responses from this client to land in this channel's queue.
                handler.setChannelId(this.getChannel_id());
            }
            client.send(msg.getPackData());
        } catch (Exception e) {
            logger_.logError("通过通道[{}]的客户端[{}]发送消息失败,{}",this.getChannel_id(),client.getClientUrl(),e);
            logger_.logError(e);
            // A failed connect or send moves the client out of routing, so later keys go to other
            // clients until activeCheck restores it. The caller only gets a generic exception, and
            // the cause is logged above.
            disableClient(client.getClientUrl());//屏蔽当前客户端

            throw new Exception("客户端异常");
        }
    }



    @Override
    public void addClientURL(String gdcpURL) throws Exception {
        addClient(gdcpURL);
    }

    /**
     * 增加可用客户端：同时添加到activeMap_和选择器
     */
    public void addClient(String clientUrl) {
        //封装到SvcClient 当前默认ChannelEventHandler 目前没有其他备用处理器
        SvcClient client = new SvcClient();
        client.setHandler(ChannelEventHandler.class);
        client.setClientUrl(clientUrl);
        // Re-adding an existing URL replaces the stored client object, while the selector keeps
        // its single entry and just logs.
        activeMap_.put(clientUrl, client);
        selector.addClient(clientUrl);

    }

    /**
     * 删除客户端
     */
    public void removeClient(String clientUrl) {
        logger_.logInfo("移除客户端 {} {}",this.getChannel_id(),clientUrl);
        // Dead clients were already closed and taken out of the selector by disableClient, so they
        // are only dropped from deadMap_ below.
        if(activeMap_.containsKey(clientUrl)){
            selector.removeClient(clientUrl);
            SvcClient client = activeMap_.remove(clientUrl);
            try {
                if( client != null && client.isActive() ){
                    client.close();
                }
            } catch (Exception e) {
                logger_.logInfo("断开连接异常 {} {}",client.getHandler().getHandler_id(),e);
            }
        }
        if(deadMap_.containsKey(clientUrl)){
            deadMap_.remove(clientUrl);
        }

    }

    /**
     * 屏蔽客户端：把activeMap_中存在的client存入deadMap_
     */
    public void disableClient(String clientUrl) throws Exception {
        logger_.logInfo("客户端不可用{}[{}]",this.getChannel_id(),clientUrl);
        if(activeMap_.containsKey(clientUrl)){
            SvcClient client = activeMap_.get(clientUrl);
            if(client.isActive()){
                client.close();
            }
            // Closes before moving, so a dead client is never left connected.
            activeTotDead(clientUrl);
        }
        // Runs even for a URL not in activeMap_; the selector logs and ignores ids it does not
        // hold.
        selector.removeClient(clientUrl);

    }

    /**
     * 恢复客户端：把deadMap_中存在的client存入activeMap_
     */
    public void enalbeClient(String clientUrl) throws Exception {
        logger_.logInfo("客户端恢复{}[{}]",this.getChannel_id(),clientUrl);
        if(deadMap_.containsKey(clientUrl)){
            deadToActive(clientUrl);
        }
        // Runs even if the URL was not dead; the selector ignores ids it already holds.
        selector.addClient(clientUrl);
    }

    /**
     * 根据消息key通过选择器选择出SvcClient
     */
    private SvcClient select(String key){
        //通过选择器获取Client标识
        if( StringUtil.isNullOrBlank(key)){
            // Blank keys share one fixed key, so a hashing selector still maps them to a stable
            // node.
            key = "Default";
        }
        // An id missing from activeMap_ yields null, which send turns into an exception.
        String clientId = selector.select(key);
        //根据标识，查找Client 类型：SvcClient
        return activeMap_.get(clientId);
    }

    @Override
    public boolean isActive() throws Exception {
        // True while at least one client is in activeMap_, whether or not it is connected.
        if(activeMap_.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * 激活一个客户端，从deadMap_移动到activeMap_
     */
    public void deadToActive(String clientId){
        // A missing id would store a null value under it, so both callers check containsKey first.
        activeMap_.put( clientId ,  deadMap_.remove(clientId)) ;
    }

    /**
     * 不活跃客户端，从activeMap_移动到deadMap_
     */
    public void activeTotDead(String clientId){
        deadMap_.put( clientId , activeMap_.remove(clientId)) ;
    }

    /**
     * 通道展示输出
     */
    @Override public String toString(){
        // Example output: "Cluster Channel:c1,Selector:RANDOM,Active Client List:[a,b,]". Each
        // list keeps a trailing comma, and the ids follow HashMap iteration order.
        StringBuffer sb = new StringBuffer();
        sb.append("Cluster Channel:");
        sb.append(this.getChannel_id());
        sb.append(",");
        sb.append("Selector:");
        sb.append(selector.getSelectorType());
        sb.append(",");
        if(!activeMap_.isEmpty()){
            sb.append("Active Client List:[");
            for (String clientId : activeMap_.keySet()){
                sb.append(clientId);
                sb.append(",");
            }
            sb.append("]");
        }
        if(!deadMap_.isEmpty()){
            sb.append("Dead Client List:[");
            for (String clientId : deadMap_.keySet()){
                sb.append(clientId);
                sb.append(",");
            }
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    public void activeCheck() throws Exception {
        //尝试将死亡节点重新激活，遍历副本，因为恢复时会从deadMap_中移除
        for ( String client_id :new ArrayList<>(deadMap_.keySet())) {
            SvcClient client = deadMap_.get(client_id);
            try {
                logger_.logInfo("重新连接[{}]客户端[{}]",this.getChannel_id(),client_id);
                // Connect failures leave the client in deadMap_ for the next check.
                client.connect();
                ChannelEventHandler handler = (ChannelEventHandler)client.getHandler();
                handler.setChannelId(this.getChannel_id());
            } catch (Exception e) {
                logger_.logInfo("连接异常 {} {}",client_id,e);
                continue;
            }
            logger_.logInfo("重新连接[{}]客户端[{}]成功",this.getChannel_id(),client_id);
            // Moves the client back to activeMap_ and re-adds it to the selector, so it becomes
            // selectable again.
            enalbeClient(client_id);
        }
    }

    public List<String> getNodes() {
        List<String> nodes = new ArrayList<>();
        // Active ids come first, then dead ones.
        nodes.addAll(activeMap_.keySet());
        nodes.addAll(deadMap_.keySet());
        return nodes;
    }
}
