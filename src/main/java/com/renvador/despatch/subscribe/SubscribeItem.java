/*
 * Groups the ChannelItems that share one dataTag, as SubscribeListener builds them on each scan of
 * the subscribe tree. doDeleteOperate removes channels flagged for delete. When none are left, it
 * asks SubscribeMgr to drop the whole dataTag.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 订阅数据
 *
 */
public class SubscribeItem {
	private static final SimpleLogger logger = new SimpleLogger(SubscribeItem.class);
	
	/** 数据标识 */
	private String dataTag;
	/** 订阅频道 */
	private List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
	private boolean isChange = true;
	
	public boolean isExistsDeleteOfChannelItem(){
		// A null or empty list gives false; otherwise the result is true as soon as one channel is
		// flagged.
		if(channelItemList==null || channelItemList.isEmpty()){
			return false;
		}
		for(ChannelItem channelItem : channelItemList){
			if(channelItem.isDelete()){
				return true;
			}
		}
		return false;
	}
	/**
	 * 删除设置删除标记数据和此添加此删除标记数据的数据标示
	 */
	public void doDeleteOperate(){
		if(channelItemList==null || channelItemList.isEmpty()){
			return ;
		}
		// Removes through the iterator, because removing from the list inside a for-each loop
		// would throw ConcurrentModificationException.
		Iterator<ChannelItem> iterator = channelItemList.iterator();
		while(iterator.hasNext()){
			ChannelItem item = iterator.next();
			if(item.isDelete()){
				iterator.remove();
				logger.logInfo("删除带有delete标记数据 dataTag[{}] ChannelName[{}]", dataTag, item.getChannelName());
			}
		}
		// Once the last channel is gone, the dataTag entry itself is deleted through SubscribeMgr.
		if(channelItemList==null || channelItemList.isEmpty()){
			SubscribeMgr.getInstance().deleteSubscribeItem(dataTag);
		}
	}
	public List<String> getChannelItemNames(){		
		if(channelItemList==null || channelItemList.isEmpty()){
			return Collections.<String> emptyList();
		}
		List<String> channelItemNames = new ArrayList<String>(channelItemList.size());
		for(ChannelItem channel : channelItemList){
			channelItemNames.add(channel.getChannelName());
		}	
		return channelItemNames;
	}
	public ChannelItem getChannelItemByChannelName(String channelName){
		// A blank name throws. The search is linear and returns the first exact match, or null.
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");
		if(channelItemList==null || channelItemList.isEmpty()){
			return null;
		}
		for(ChannelItem channel : channelItemList){
			if(channelName.equals(channel.getChannelName())){
				return channel;
			}
		}
		return null;
	}
	public String getDataTag() {
		return dataTag;
	}

	public void setDataTag(String dataTag) {
		this.dataTag = dataTag;
	}

	/**
	 * Returns the live list, so a caller's changes alter this item.
	 */
	public List<ChannelItem> getChannelItemList() {
		return channelItemList;
	}
	public void setChannelItemList(List<ChannelItem> channelItemList) {
		this.channelItemList = channelItemList;
	}
	public void addChannelItem(ChannelItem channelItem){
		// Needs a non-null list, which setChannelItemList(null) would break.
		this.channelItemList.add(channelItem);
	}
	public boolean isChange() {
		return isChange;
	}
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	
	
	@Override
	public String toString() {
		return "SubscribeItem [dataTag=" + dataTag + ", channelItemList="
				+ channelItemList + ", isChange=" + isChange + "]";
	}

}
