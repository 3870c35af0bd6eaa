/*
 * Keeps one in-memory table of subscription items keyed by data tag and reconciles it with
 * incoming snapshots. Subscribe and unsubscribe calls are handed to SubscribeHelper.
 * updateSubscribeItem merges a full snapshot into the table: channels that disappeared are only
 * flagged as deleted, and their items are flagged as changed, so entries stay until
 * deleteSubscribeItem removes them. The table is static and concurrent, and both callers and a
 * periodic task that logs its contents use it.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.ThrowUtil;
import com.renvador.common.util.TimeScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * 订阅管理器 负责订阅和取消订阅，以及更新转发订阅项
 */
public class SubscribeMgr {
	private static final SimpleLogger logger = new SimpleLogger(SubscribeMgr.class);

	/**
	 * Keyed by data tag. It is static and concurrent because the scheduled logging task reads it
	 * while callers update it.
	 */
	private static Map<String, SubscribeItem> subscribePathDataMap = new ConcurrentHashMap<>();

	/**
	 * Volatile so the double-checked lock in getInstance never hands another thread a half-built
	 * instance.
	 */
	private static volatile SubscribeMgr instance_ = null;

	public static SubscribeMgr getInstance() {
		if (instance_ == null) {
			synchronized (SubscribeMgr.class) {
				if (instance_ == null) {
					instance_ = new SubscribeMgr();
					// This sits inside the locked null check, so the logging task is registered
					// only once per class load.
					instance_.commitSchedulerPrintMessage();
					// 先初始化SubscribeMgr，再初始化SubscribeHelper
					SubscribeHelper.getInstance();
				}
			}
		}
		return instance_;
	}

	private SubscribeMgr() {
	}

	/**
	 * 提交定时任务 输出订阅结果
	 */
	private void commitSchedulerPrintMessage() {
		// The delays 10 and 5 * 60 = 300 are in seconds. The task only reads the table and never
		// changes it.
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			@Override
			public void run() {
				logger.logInfo("xxxxxxxxxxxxxxxx Subscribe Info xxxxxxxxxxxxxxxxxxx");
				if (subscribePathDataMap == null || subscribePathDataMap.isEmpty()) {
					logger.logInfo("subscribePathDataMap has no data");
					logger.logInfo("xxxxxxxxxxxxxxxx Message Info xxxxxxxxxxxxxxxxxxx");
				} else {
					printSubscribeInfo(subscribePathDataMap);
					logger.logInfo("xxxxxxxxxxxxxxxx Subscribe Info xxxxxxxxxxxxxxxxxxx");
				}
			}
		}, 10, 5 * 60, TimeUnit.SECONDS);
	}

	/**
	 * 新增分发项，请使用临时节点的方式分发
	 * 
	 * @param dataTags
	 *            数据标识列表，用","隔开
	 * @param channelName
	 *            主备
	 * @param url
	 *            目的地
	 * @param despatchChannelType
	 *            分发类型
	 * @param clusterSelector
	 *            集群策略
	 * @return null
	 */
	public String subscribeOfEphemeral(String dataTags, String channelName, String url,
			String despatchChannelType, String clusterSelector) throws Exception {
		StringUtil.checkIsNullOrBlank(dataTags, "dataTags can't be null");
		// String.split drops trailing empty strings. So "," yields an empty array and is rejected
		// below, while "A,,B" yields A, an empty tag and B, and the loop skips the empty one.
		String[] dataTagArr = dataTags.split(",");
		ThrowUtil.isTrueThenThrow(dataTagArr == null || dataTagArr.length == 0,
				"dataTags is error data :" + dataTags);

		for (String dataTag : dataTagArr) {
			if (StringUtil.isNullOrBlank(dataTag)) {
				continue;
			}
			// The url fills two helper arguments. The helper's result is discarded, and this
			// method returns null on every path that does not throw.
			SubscribeHelper.getInstance().subscribeOfEphemeral(dataTag, channelName, url, url,
					despatchChannelType, clusterSelector);
		}

		return null;
	}

	/**
	 * 新增分发项，使用持久节点的方式分发
	 * 
	 * @param dataTag
	 *            数据标识
	 * @param channelName
	 *            主备
	 * @param url
	 *            目的地
	 * @param despatchChannelType
	 *            分发类型
	 * @param clusterSelector
	 *            集群策略
	 */
	public String subscribeOfPersistent(String dataTag, String channelName, String url,
			String despatchChannelType, String clusterSelector) throws Exception {
		// Unlike the ephemeral variant, this takes a single tag and returns the helper's result
		// unchanged. Here too the url fills two helper arguments.
		return SubscribeHelper.getInstance().subscribeOfPersistent(dataTag, channelName, url, url,
				despatchChannelType, clusterSelector);
	}

	/**
	 * 取消订阅
	 * 
	 * @param dataTag
	 *            数据标志
	 * @param channelName
	 *            主备
	 * @param url
	 *            目的地
	 * @param despatchChannelType
	 *            分发类型
	 * @param clusterSelector
	 *            集群策略
	 */
	public void unsubscribe(String dataTag, String channelName, String url,
			String despatchChannelType, String clusterSelector) throws Exception {
		SubscribeHelper.getInstance().unsubscribe(dataTag, channelName, url, despatchChannelType,
				clusterSelector);
	}

	/**
	 * 获取订阅项
	 * 
	 * @param dataTag
	 *            数据标志
	 */
	public SubscribeItem getSubscribeItem(String dataTag) {
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		// Returns null when the tag was never added or was removed by deleteSubscribeItem. Items
		// whose channels are flagged as deleted are still returned.
		return subscribePathDataMap.get(dataTag);
	}

	/**
	 * 判断是否订阅
	 * 
	 * @param dataTag
	 *            数据标志
	 */
	public boolean isSubscribe(String dataTag) {
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		return subscribePathDataMap.containsKey(dataTag);
	}

	/**
	 * 更新订阅项
	 */
	public void updateSubscribeItem(Map<String, SubscribeItem> subItemMap) {
		// A null or empty snapshot means no subscriptions remain, so every stored item has its
		// channels flagged rather than removed.
		if (subItemMap == null || subItemMap.isEmpty()) {
			allDataSetDelete();
			return;
		}

		// The merge runs before the flagging pass. Tags added by the merge are in subItemMap, so
		// the second loop never flags them.
		for (String dataTag : subItemMap.keySet()) {
			SubscribeItem subItem = subItemMap.get(dataTag);
			handleChangeAndDelete(subItem);
		}

		// Tags in the table but absent from the snapshot get all their channels flagged for
		// deletion, while the entries themselves stay.
		for (String dataTag : subscribePathDataMap.keySet()) {
			if (!subItemMap.containsKey(dataTag)) {
				handleSetDelete(dataTag);
			}
		}

		logger.logInfo("#####################subItemMap args##########################");
		printSubscribeInfo(subItemMap);
		logger.logInfo("#####################subItemMap args##########################");
	}

	/**
	 * 处理更新和删除
	 */
	private void handleChangeAndDelete(SubscribeItem zkNewData) {
		// 没有需要删除的通道时，直接新增或替换订阅项
		List<String> needDeleteChanelNameList = findDeleteChannelNames(zkNewData);
		// The list is empty when the tag is new, when the stored item has no channel names, or
		// when every stored name is still present. In those cases the new item replaces the entry
		// whole, and flags on the old item are not carried over.
		if (needDeleteChanelNameList == null || needDeleteChanelNameList.isEmpty()) {
			subscribePathDataMap.put(zkNewData.getDataTag(), zkNewData);
			return;
		}

		List<ChannelItem> oldChannelItemList = subscribePathDataMap.get(zkNewData.getDataTag())
				.getChannelItemList();
		if (oldChannelItemList == null || oldChannelItemList.isEmpty()) {
			return;
		}

		// Otherwise the stored item is edited in place. Example: stored channels A, B and new
		// channels B, C give the delete list [A]. A is flagged, B is replaced by the new B at
		// index 1 and C is appended, giving A (deleted), B, C with the change flag set.
		boolean isChange = false;
		for (int i = 0, length = oldChannelItemList.size(); i < length; i++) {
			ChannelItem oldChannelItem = oldChannelItemList.get(i);

			if (needDeleteChanelNameList.contains(oldChannelItem.getChannelName())) {
				oldChannelItem.setDelete(true);
				isChange = true;
				logger.logInfo("设置delete标志  dataTag [{}] chanelName [{}]", zkNewData.getDataTag(),
						oldChannelItem.getChannelName());
				continue;
			}

			ChannelItem iNewChannelItem = zkNewData
					.getChannelItemByChannelName(oldChannelItem.getChannelName());
			if (iNewChannelItem != null) {
				// The new channel replaces the old one at the same index. Channels that exist only
				// in the new item are added after this loop.
				oldChannelItemList.set(i, iNewChannelItem);
				isChange = true;
				logger.logInfo("更新数据项 [{}]", zkNewData.getDataTag());
			}
		}
		// The lookup goes against the stored item, which by now holds the replaced channels. Only
		// names absent from it are appended.
		for (ChannelItem newChannelItem : zkNewData.getChannelItemList()) {
			if (subscribePathDataMap.get(zkNewData.getDataTag())
					.getChannelItemByChannelName(newChannelItem.getChannelName()) == null) {
				oldChannelItemList.add(newChannelItem);
				isChange = true;
			}
		}

		// The flag is set on the stored item. On this path the snapshot item passed in is not put
		// into the table.
		if (isChange) {
			subscribePathDataMap.get(zkNewData.getDataTag()).setChange(true);
		}
	}

	/**
	 * Returns the stored channel names missing from the new item. When the new item has no names,
	 * every stored name is returned, so all of that tag's channels get flagged.
	 */
	private List<String> findDeleteChannelNames(SubscribeItem zkNewData) {
		List<String> newChannelItemNameList = zkNewData.getChannelItemNames();
		if (subscribePathDataMap.get(zkNewData.getDataTag()) == null) {
			return Collections.emptyList();
		}
		List<String> oldChannelItemNameList = subscribePathDataMap.get(zkNewData.getDataTag())
				.getChannelItemNames();
		if (oldChannelItemNameList == null || oldChannelItemNameList.isEmpty()) {
			return Collections.emptyList();
		}

		if (newChannelItemNameList == null || newChannelItemNameList.isEmpty()) {
			return oldChannelItemNameList;
		}

		List<String> needDeleteChanelNameList = new ArrayList<>();
		for (String oldName : oldChannelItemNameList) {
			if (!newChannelItemNameList.contains(oldName)) {
				needDeleteChanelNameList.add(oldName);
			}
		}
		return needDeleteChanelNameList;
	}

	/**
	 * 所有订阅数据设置为删除
	 */
	private void allDataSetDelete() {
		if (subscribePathDataMap == null || subscribePathDataMap.isEmpty()) {
			return;
		}

		for (String dataTag : subscribePathDataMap.keySet()) {
			handleSetDelete(dataTag);
		}
	}

	/**
	 * 设置删除DataTag中所有的ChannelItem
	 */
	private void handleSetDelete(String dataTag) {
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		SubscribeItem item = subscribePathDataMap.get(dataTag);
		if (item == null) {
			return;
		}

		List<ChannelItem> channelItemList = item.getChannelItemList();
		if (channelItemList == null || channelItemList.isEmpty()) {
			return;
		}

		// The change flag is set only when there is at least one channel to flag.
		item.setChange(true);
		for (ChannelItem channelItem : channelItemList) {
			channelItem.setDelete(true);
			logger.logInfo("设置delete标志 dataTag[{}] channelName[{}]", dataTag, channelItem.getChannelName());
		}
	}

	/**
	 * 新增订阅项
	 */
	public void addSubscribeItem(SubscribeItem item) {
		if (subscribePathDataMap.containsKey(item.getDataTag())) {
			logger.logInfo("已存在订阅项 {},旧项将被替换", item.getDataTag());
		}

		// Unlike updateSubscribeItem, this replaces an existing item outright without flagging its
		// channels.
		subscribePathDataMap.put(item.getDataTag(), item);
	}

	/**
	 * 打印订阅项
	 */
	private static void printSubscribeInfo(Map<String, SubscribeItem> map) {
		if (map == null || map.isEmpty()) {
			logger.logInfo("No data");
		}

		for (String dataTag : map.keySet()) {
			SubscribeItem subscribeItem = map.get(dataTag);
			List<ChannelItem> channelItemList = subscribeItem.getChannelItemList();
			// Items without channels are skipped, so an item whose channel list is empty does not
			// appear in the log.
			if (channelItemList == null || channelItemList.isEmpty()) {
				continue;
			}

			logger.logInfo("SubscribeItem [dataTag=" + subscribeItem.getDataTag() + ", isChange="
					+ subscribeItem.isChange() + "]");
			for (ChannelItem channelItem : channelItemList) {
				logger.logInfo("{}", channelItem);
			}
		}
	}

	/**
	 * 删除订阅项
	 */
	public void deleteSubscribeItem(String dataTag) {
		// This is the only method that removes an entry; the update paths only set delete and
		// change flags.
		subscribePathDataMap.remove(dataTag);
	}
}
