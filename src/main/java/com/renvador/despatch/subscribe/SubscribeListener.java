/*
 * Rebuilds the whole subscription picture whenever something changes under the subscribe root.
 * handle reads every channel node and its leaves through the subscribe layer and turns each
 * channel that has leaves into a ChannelItem. doDataTag groups these by dataTag into
 * SubscribeItems, groups with changed channels are marked, and the full map goes to SubscribeMgr.
 * An empty tree is passed on as null.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.zookeeper.Path;
import com.renvador.common.zookeeper.ZooKeeperConfigMgr;
import com.renvador.common.zookeeper.listener.ZookeeperListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.zookeeper.ZooKeeper;

/**
 * 订阅目录监听器
 *
 */
public class SubscribeListener extends ZookeeperListener{
	private SimpleLogger logger = new SimpleLogger(getClass());

	public SubscribeListener(String listenerPath) {
		super(listenerPath);
	}
	@Override
	public void handle(String changePath,ZooKeeper zk) throws Exception {
		logger.logInfo("changePath [{}] listenerPath [{}]",  changePath,getListenerPath());
		// Events on paths outside the listened tree are ignored.
		if( ! changePath.startsWith(getListenerPath())){
			logger.logInfo("changePath [{}] not startWith listenerPath [{}] ",  changePath,getListenerPath());
			return;
		}
		boolean isChangePathEqualsListenerPath = changePath.equals(getListenerPath());
		// Keys are full channel paths, and each value is the list of leaf nodes under that
		// channel.
		Map<String, List<Path>> listenerPathMap = ZooKeeperConfigMgr.getInstance().getSubscribeLayer().getPathData(zk, getListenerPath(),true);
		if(listenerPathMap==null || listenerPathMap.isEmpty()){
			logger.logInfo("listenerPathMap is null [{}]", getListenerPath());
			SubscribeMgr.getInstance().updateSubscribeItem(null);
			return ;
		}
		Map<String, SubscribeItem> subItemMap = new HashMap<String, SubscribeItem>();
		List<Path> pathList;
		ChannelItem chaneItem;
		/*  key为完整路径 eg:<listenerPath>/SCData/RANDOM:RANDOM:mintor 其中SCData为datatag层 */
		for(String key : listenerPathMap.keySet()){
			pathList = listenerPathMap.get(key);
			// A channel without leaves is skipped, so a dataTag whose channels are all empty gets
			// no SubscribeItem.
			if(pathList==null || pathList.isEmpty()){
				continue ;
			}
			chaneItem  = new ChannelItem();
			// The indexes assume a one-segment listener path. /sub/SCData/RANDOM:RANDOM:om splits
			// into an empty part, sub, SCData and RANDOM:RANDOM:om, so part 3 is the channel and
			// part 2 is the dataTag.
			chaneItem.setChannelName(key.split("/")[3]);
			/** 这个目录的改变 */
			chaneItem.setChange( isChangePathEqualsListenerPath ? true : (changePath.equals(key) || key.startsWith(changePath)) ) ;
			Map<String, String> channelPathMap = new HashMap<String, String>();
			for(Path path : pathList){
				// Maps each leaf path to its data. If the same leaf appears twice, the last data
				// wins.
				channelPathMap.put(path.getCurrent(), path.getCurrentData());
			}			
			chaneItem.setPathMap(channelPathMap);
			doDataTag(key.split("/")[2],subItemMap,chaneItem);
		}
		ifChannelItemChangeThenSubscribeItemShouldChange(subItemMap);
		// The complete map is sent on every event, not only the changed groups.
		SubscribeMgr.getInstance().updateSubscribeItem(subItemMap);
	}
	/**
	 * 如果有一个值发现变更，则认为是整体变更，订阅默认都是层叠
	 */
	private void ifChannelItemChangeThenSubscribeItemShouldChange(Map<String, SubscribeItem> subItemMap){
		if(subItemMap==null || subItemMap.isEmpty()){
			return ;
		}
		SubscribeItem item;
		for(String key : subItemMap.keySet()){
			item = subItemMap.get(key);
			if(item==null || item.getChannelItemList()==null || item.getChannelItemList().isEmpty()){
				continue;
			}
			for(ChannelItem channelItem : item.getChannelItemList() ){
				if(channelItem.isChange()){
					item.setChange(true);
					break;
				}
			}
		}
	}

	/**
	 * Adds the channel to the SubscribeItem for its dataTag, first creating that item, or its
	 * list, if it is missing.
	 */
	private void doDataTag(String dataTag, Map<String, SubscribeItem> subItemMap,ChannelItem chaneItem){
		if( ! subItemMap.containsKey(dataTag)){
			SubscribeItem subItem = new SubscribeItem();
			subItem.setDataTag(dataTag);
			List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
			channelItemList.add(chaneItem);
			subItem.setChannelItemList(channelItemList);
			subItemMap.put(dataTag, subItem);			
		}else{
			SubscribeItem oldSubItem = subItemMap.get(dataTag);
			List<ChannelItem> oldChannelItemList = oldSubItem.getChannelItemList();
			if(oldChannelItemList==null || oldChannelItemList.isEmpty()){
				List<ChannelItem> newChannelItemList = new ArrayList<ChannelItem>();
				newChannelItemList.add(chaneItem);
				oldSubItem.setChannelItemList(newChannelItemList);
			}else{
				oldChannelItemList.add(chaneItem);
			}			
		}
	}



	public static void main(String[] args) {
		// Prints a hand-built map before and after the change flags are propagated.
		Map<String, SubscribeItem> subItemMap = new HashMap<String, SubscribeItem>();
		SubscribeItem subscribeItem = new SubscribeItem();
		subscribeItem.setDataTag("SCData");
		List<ChannelItem> channelItemList = new ArrayList<ChannelItem>();
		ChannelItem channelItemA = new ChannelItem();
		channelItemA.setChannelName("om:om");
		channelItemA.setChange(true);
		
		ChannelItem channelItemB = new ChannelItem();
		channelItemB.setChannelName("rt:RANDOM:rt");
		
		channelItemList.add(channelItemA);
		channelItemList.add(channelItemB);
		subscribeItem.setChannelItemList(channelItemList);
		subItemMap.put(subscribeItem.getDataTag(), subscribeItem);
		System.out.println(subItemMap);
		
		SubscribeListener listener = new SubscribeListener(null);		
		listener.ifChannelItemChangeThenSubscribeItemShouldChange(subItemMap);
		System.out.println(subItemMap);
	}

}
