/*
 * String constants for Redis: client names for the cluster and shard setups, and key names grouped
 * under a PUBLIC: or VLR: prefix. PUBLIC_ differs from those prefixes, using an underscore rather
 * than a colon.
 */
package com.renvador.common.redis;

/**
 * Every member is public static final, so callers read the values without creating an instance.
 */
public class RedisConst {
	
	/**
	 * Holds the same value as REDIS_CLIENT_CLUSTER, so either name selects the cluster client.
	 */
	public final static String REDIS_ClIENT = "redisClientCluster";
	public final static String REDIS_CLIENT_CLUSTER= "redisClientCluster";
	/**
	 * The only client name whose value differs from the cluster one.
	 */
	public final static String REDIS_CLIENT_SHARD= "redisClientShard";
	
	/**
	 * 公共二级前缀
	 */
	public final static String PUBLIC_ = "PUBLIC_";
	//设备信息常量
	public final static String PUBLIC_DEVICE_INFO = "PUBLIC:DEVICE_INFO";
	//设备最后更新时间常量
	public final static String PUBLIC_DEVICE_LAST_UPDATE_TIME = "PUBLIC:DEVICE_LAST_UPDATE_TIME";
	//车辆信息常量
	public final static String PUBLIC_VEHICLE_INFO = "PUBLIC:VEHICLE_INFO";
	//车辆最后更新时间常量
	public final static String PUBLIC_VEHICLE_LAST_UPDATE_TIME = "PUBLIC:VEHICLE_LAST_UPDATE_TIME";
	//车辆绑定设备信息常量
	public final static String PUBLIC_VEHICLE_DEVICE_MAPPING = "PUBLIC:VEHICLE_DEVICE_MAPPING";
	//电子围栏常量
	public final static String PUBLIC_ELECTRONIC_FENCE_INFO = "PUBLIC:ELECTRONIC_FENCE_INFO";
	//电子围栏最后更新时间常量
	public final static String PUBLIC_ELECTRONIC_FENCE_LAST_UPDATE_TIME = "PUBLIC:ELECTRONIC_FENCE_LAST_UPDATE_TIME";
	//组织架构信息
	public final static String PUBLIC_ORG_INFO = "PUBLIC:ORG_INFO";
	//组织架构树信息
	public final static String PUBLIC_ORG_TREE_INFO = "PUBLIC:ORG_TREE_INFO";
	//组织架构更新时间
	public final static String PUBLIC_ORG_LAST_UPDATE_TIME = "PUBLIC:ORG_LAST_UPDATE_TIME";
	
	
	/**
	 * 车辆实时数据（保存车辆最新的实时数据）
	 */
	public final static String VLR_RT_INFO = "VLR:RTINFO_INFO";
	/**
	 * 车辆GPS数据（车辆实时数据中的部分信息）
	 */
	public final static String VLR_GPS_INFO = "VLR:GPS_INFO";
	
}
