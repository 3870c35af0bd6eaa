/*
 * Base for the strategies ClusterChannel uses to choose a client id. It keeps a duplicate-free
 * node list and calls the subclass's update after each real add or remove, so the subclass can
 * rebuild its lookup state. select then maps a key to one of those ids.
 */
package com.renvador.despatch.channel;

import com.renvador.common.logger.SimpleLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class ClusterSelector {
    private static SimpleLogger logger_ = new SimpleLogger(ClusterSelector.class);

    /**
     * Shared with subclasses in insertion order; update always sees the list after the change.
     */
    protected List<String> nodes = new ArrayList<>();
    //类型标识
    private String selectorType = null;

    public abstract String select(String key);

    /**
     * Receives the id just added or removed; it is not called for duplicate adds or unknown
     * removes.
     */
    public abstract void update(String clientId  );

    /**
     * 增加节点
     */
    public void addClient (String clientId ){
        if(nodes.contains(clientId)){
            logger_.logInfo("节点[{}]已经存在，添加操作取消",clientId);
            return ;
        }
        nodes.add(clientId);
        update(clientId);
    }

    /**
     * 移除节点
     */
    public void removeClient (String clientId ){
        if(nodes.contains(clientId)){
            nodes.remove(clientId);
            update(clientId);
        }else{
            logger_.logInfo("节点[{}]不存在，移除操作取消",clientId);
        }
    }

    public String getSelectorType() {
        return selectorType;
    }

    public void setSelectorType(String selectorType) {
        this.selectorType = selectorType;
    }
}
