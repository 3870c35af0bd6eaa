/*
 * Holds the process-wide map from channel id to DespatchChannel and keeps it in step with
 * subscription data. handleSubscribeItem builds, updates or unregisters channels from a
 * SubscribeItem's channel items. DespatchHandleQueue, DespatchResendQueue and FailureHandleSvc
 * look up channels by the id that their ChannelQueue also uses as its queue name. A scheduled
 * task, registered once when the singleton is first built, runs activeCheck, which drops every
 * channel whose queue ChannelQueueMgr no longer reports as valid.
 */
package com.renvador.despatch;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.TimeScheduler;
import com.renvador.despatch.channel.ClusterChannel;
import com.renvador.despatch.channel.RedisChannel;
import com.renvador.despatch.channel.SimpleChannel;
import com.renvador.despatch.subscribe.ChannelItem;
import com.renvador.despatch.subscribe.SubscribeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 通道管理器
 */
public class DespatchChannelMgr {

	private static SimpleLogger logger_ = new SimpleLogger(DespatchChannelMgr.class);
	private volatile static DespatchChannelMgr instance_ = null;
	/**
	 * Keyed by channel id; the same string is the name of the channel's ChannelQueue in
	 * ChannelQueueMgr.
	 */
	private ConcurrentHashMap<String, DespatchChannel> channels_;

	public static DespatchChannelMgr getInstance() {
		// Double-checked locking on the volatile field; the scheduled check is registered inside
		// the lock, so only the thread that builds the instance submits it, and only once.
		if (instance_ == null) {
			synchronized (DespatchChannelMgr.class) {
				if (instance_ == null) {
					instance_ = new DespatchChannelMgr();
					instance_.commitScheduleTask();
				}
			}
		}
		return instance_;
	}

	private DespatchChannelMgr() {
		channels_ = new ConcurrentHashMap<String, DespatchChannel>();
	}

	public DespatchChannel getChannel(String channel_id) {
		// Returns null when the id is not registered.
		return channels_.get(channel_id);
	}

	public boolean isRegister(String channel_id) {
		return channels_.containsKey(channel_id);
	}

	public void registerChannel(DespatchChannel channel) {
		logger_.logDebug("Channel Register " + channel.getChannel_id());
		// A second registration with the same id replaces the earlier channel.
		channels_.put(channel.getChannel_id(), channel);
	}

	public void unregisterChannel(String channel_id) {
		logger_.logInfo("注销通道 {}",channel_id);
		// The channel leaves this map and its queue is also unregistered from ChannelQueueMgr.
		channels_.remove(channel_id);
		//移除该队列
		ChannelQueueMgr.getInstance().unregister(channel_id);
	}

	public void addFilter(String channel_id, int filter) {

	}

	public void init() {
		logger_.logInfo("Channel Mgr Init");
		channels_ = new ConcurrentHashMap<String, DespatchChannel>();
	}

	/**
	 * 创建通道,默认以队列作为分发器
	 * @param channelId 通道ID
	 * @param channelType 通道类型
	 * @return 通道
	 */
	public DespatchChannel createChannel(String channelId, String channelType) {
		// Defaults the selector to SEQUENCE; the selector is only applied when the type is
		// CLUSTER.
		return createChannel(channelId,channelType,"SEQUENCE");
	}

	/**
	 * 创建通道
	 * @param channelId 通道ID
	 * @param channelType 通道类型
	 * @param selectorType 集群选择器
	 * @return 通道
	 */
	public DespatchChannel createChannel(String channelId, String channelType,String selectorType) {
		
		// The channel is built but not registered; the caller must call registerChannel, as
		// handleSubscribeItem does. Any type other than CLUSTER, SIMPLE or REDIS falls back to a
		// SimpleChannel.
		DespatchChannel channel = null;
		logger_.logInfo("创建新通道,通道ID：{} 通道类型：{} 选择器：{}",channelId,channelType,selectorType);
		switch (channelType) {
		case "CLUSTER":
			ClusterChannel cluster = new ClusterChannel();
			cluster.setSelector(selectorType);
			channel=cluster;
			channel.setChannel_id(channelId);
			break;
		case "SIMPLE":
			channel = new SimpleChannel();
			channel.setChannel_id(channelId);
			break;
		case "REDIS":
			channel = new RedisChannel();
			channel.setChannel_id(channelId);
			break;
		default:
			channel = new SimpleChannel();
			channel.setChannel_id(channelId);
			break;
		}

		return channel;
	}

	/**
	 * 通道活跃检测
	 * @throws Exception 异常
	 */
	public void activeCheck() throws Exception {
		logger_.logDebug("通道状态检测，通道数量 {}",channels_.size());
		// Invalid channels are gathered here and removed in a second pass after the scan; only
		// channels whose queue is still valid run their own activeCheck.
		List<DespatchChannel> removelist = new ArrayList<DespatchChannel>();
		for(DespatchChannel channel:channels_.values()) {
			logger_.logDebug("通道详情 {}",channel);

			if(ChannelQueueMgr.getInstance().isVaild(channel.getChannel_id())) {
				channel.activeCheck();
				logger_.logDebug("通道活跃状态 {}",channel.isActive());
			}else {
				logger_.logInfo("通道[{}]已经无效，添加到删除队列",channel.getChannel_id());
				removelist.add(channel);
			}
		}

		for(DespatchChannel channel:removelist) {
			logger_.logInfo("通道[{}]已经无效，进行移除操作",channel.getChannel_id());
			// Only the map entry is removed here; unlike unregisterChannel, ChannelQueueMgr is not
			// called.
			channels_.remove(channel.getChannel_id());
		}
		
	}

	public void commitScheduleTask() {
		// Runs activeCheck on TimeScheduler with the values 10 and 30 in seconds; exceptions are
		// caught and logged inside run, so none escape to the scheduler.
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			@Override
			public void run() {
				try {
					activeCheck();
				} catch (Exception e) {
					logger_.logError("通道活跃检测异常 {}", e);
					logger_.logError(e);
				}
			}
		}, 10L, 30L, TimeUnit.SECONDS);
	}

	public void handleSubscribeItem(SubscribeItem item) throws Exception {
		logger_.logInfo("通过订阅项初始化通道信息 {}", item);
		// Each channel item takes one of four paths. Registered and deleted: unregistered.
		// Registered and unchanged: skipped. Registered and changed: nodes synced, but only when
		// its type is CLUSTER. Unregistered: created, given every URL and registered.
		for (ChannelItem channelItem : item.getChannelItemList()) {
			logger_.logInfo("获取通道信息 {}", channelItem);
			if (isRegister(channelItem.getChannelName())) {
				// check delete
				if (channelItem.isDelete()) {
					unregisterChannel(channelItem.getChannelName());
				} else {
					if (channelItem.isChange() == false) {
						continue;
					}
					//通道配置信息有变更
					logger_.logInfo("XXX {} {} is Change",channelItem.getChannelName(),channelItem.getDespatchChannelType());
					DespatchChannel channel = getChannel(channelItem.getChannelName());
					if (channelItem.getDespatchChannelType().equals("CLUSTER")) {
						//获取原有实现节点
						ClusterChannel cluster = (ClusterChannel) channel;
						// Syncs the cluster's nodes to the item's URL list by two nested scans:
						// URLs missing from the nodes are added, and nodes missing from the URLs
						// are removed, with removals before additions. For nodes [a, b] and URLs
						// [b, c], a is removed and c is added.
						List<String> urlList = channelItem.getUrl();
						List<String> nodes=cluster.getNodes();
						List<String> new_url=new ArrayList<String>();
						for (String url : urlList) {
							boolean isNew=true;
							for(String node:nodes) {
								if(node.equals(url)) {
									isNew=false;
									break;
								}
							}
							if(isNew) {
								logger_.logInfo("检测到新节点 : {}",url);
								new_url.add(url);
							}
						}
						//查询需要移除的节点
						List<String> deleted_url=new ArrayList<String>();
						for(String node:nodes) {
							boolean isDelete=true;
							for (String url : urlList) {
								if(node.equals(url)) {
									isDelete=false;
									break;
								}
							}
							if(isDelete) {
								logger_.logInfo("检测到需要移除的节点 : {}",node);
								deleted_url.add(node);
							}
						}
						for(String url:deleted_url) {
							cluster.removeClient(url);
						}
						for(String url:new_url) {
							cluster.addClient(url);
						}
					}
				}

			} else {
				DespatchChannel channel = createChannel(channelItem.getChannelName(), channelItem.getDespatchChannelType(),channelItem.getClusterSelector());
				List<String> urlList = channelItem.getUrl();
				for (String url : urlList) {
					channel.addClientURL(url);
				}
				registerChannel(channel);
				// Marks this channel item as handled once its channel is registered.
				channelItem.setChange(false);
				
			}
		}

		// Runs after the loop, so deleted channel items are unregistered before the item applies
		// its own delete operation.
		if (item.isExistsDeleteOfChannelItem()) {
			item.doDeleteOperate();
		}
		
		// Clearing the change flag stops DespatchQueue.doDespatch from calling this method again
		// for the same item until it changes.
		item.setChange(false);

	}

}
