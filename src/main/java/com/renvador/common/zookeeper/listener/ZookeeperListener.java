package com.renvador.common.zookeeper.listener;

import org.apache.zookeeper.ZooKeeper;

/**
 * @类名
 * ZookeeperListener
 * @说明 路径改变监听类，路径修改都会到此类
 * 
 */
public abstract class ZookeeperListener {


    /**
     * Watched root path, fixed at construction. ServerListener ignores any change path that does
     * not start with this value.
     */
    private String listenerPath;

    /**
     * 构建
     *
     * @param listenerPath 监听路径
     */
    public ZookeeperListener(String listenerPath) {
        this.listenerPath = listenerPath;
    }

    /**
     * 监控路径
     *
     * @return
     */
    public String getListenerPath() {
        return listenerPath;
    }

    /**
     * 主动触发
     *
     * @param changePath
     * @param zk
     * @throws Exception
     */
    public abstract void handle(String changePath, ZooKeeper zk) throws Exception;

    @Override
    public String toString() {
        return "ZookeeperListener [listenerPath=" + listenerPath + "]";
    }

}
