/*
 * Names the three channel types and checks a configured type name against them.
 */
package com.renvador.despatch.channel;

import java.util.HashSet;
import java.util.Set;

/**
 * 消息通道类型常量
 */
public class DespatchChannelTypeConst {

    /**
     * 简单队列 客户端点对点连接传输
     */
    public static final String SIMPLE_CHANNEL = "SIMPLE";


    /**
     * 集群队列 每一个通道有多个客户端连接
     */
    public static final String CLUSTER_CHANNEL = "CLUSTER";

    /**
     * 基于Redis接口 队列
     */
    public static final String REDIS_CHANNEL = "REDIS";


    /**
     * Filled once by the static block below; the checkIsRightData error message prints it in
     * HashSet order.
     */
    private static final Set<String> constSet  =new HashSet<String>();
    static {
        constSet.add(SIMPLE_CHANNEL);
        constSet.add(CLUSTER_CHANNEL);
        constSet.add(REDIS_CHANNEL);
    }

    public static boolean isSimpleChannel(String data){
        return SIMPLE_CHANNEL.equals(data);
    }

    /**
     * The match is exact and case-sensitive, so "simple" or null fails with an unchecked
     * exception.
     */
    public static void checkIsRightData(String data){
        if(!constSet.contains(data)){
            throw new RuntimeException("非法数据："+data+",数据只能为："+constSet);
        }
    }
}
