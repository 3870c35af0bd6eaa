/*
 * Holds one subscribed channel. Its name has the form type:selector:name, and setting it splits
 * out the dispatch channel type and the cluster selector. It also keeps a map from its subscriber
 * node paths to their data. Setting the delete flag also sets the change flag.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.util.StringUtil;
import com.renvador.common.util.ThrowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelItem {

	/**
	 * key-url value-url
	 */
	private Map<String,String> pathMap = new HashMap<String,String>();
	private String channelName;
	private String despatchChannelType;
	private String clusterSelector;
	/**
	 * Starts true, so a newly built item counts as changed.
	 */
	private boolean isChange = true;
	private boolean isDelete = false;
	
	
	public String getChannelName() {
		return channelName;
	}
	/**
	 * The name must have exactly three colon-separated parts, or the parsing in
	 * initDespatchChannelTypeAndClusterSelector throws.
	 */
	public void setChannelName(String channelName) {
		this.channelName = channelName;
		initDespatchChannelTypeAndClusterSelector();
	}
	
	public Map<String, String> getPathMap() {
		return pathMap;
	}
	public void setPathMap(Map<String, String> pathMap) {
		this.pathMap = pathMap;
	}
	public String getDespatchChannelType() {
		return despatchChannelType;
	}
	public String getClusterSelector() {
		return clusterSelector;
	}
	
	public boolean isChange() {
		return isChange;
	}
	public void setChange(boolean isChange) {
		this.isChange = isChange;
	}
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		// A deletion always counts as a change, so code that checks only isChange still sees it.
		if(this.isDelete){
			this.isChange = true;
		}
	}
	public List<String> getUrl(){
		// Returns a new list of the map keys, so changing that list leaves pathMap alone. A null
		// or empty map gives an immutable empty list.
		return (pathMap==null || pathMap.isEmpty())?Collections.<String>emptyList():new ArrayList<String>(pathMap.keySet());
	}
	private void initDespatchChannelTypeAndClusterSelector(){
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");
		// For example, RANDOM:RANDOM:om gives type RANDOM and selector RANDOM. The third part is
		// kept only inside channelName.
		String[] arr = channelName.split(":");
		ThrowUtil.isTrueThenThrow(arr.length != 3, "channelName is error data:" + channelName);
		this.despatchChannelType = arr[0];
		this.clusterSelector = arr[1];
	}
	@Override
	public String toString() {
		return "ChannelItem [channelName=" + channelName + ", pathMap="
				+ pathMap + ", despatchChannelType=" + despatchChannelType
				+ ", clusterSelector=" + clusterSelector + ", isChange="
				+ isChange + ", isDelete=" + isDelete + "]";
	}
	
	public void addClietUrl(String url){
		// The url is both key and value, so adding the same url twice leaves a single entry.
		pathMap.put(url, url);
	}
	public static void main(String[] args) {
		ChannelItem item = new ChannelItem();
		Map<String,String> pathMapVal = new HashMap<String,String>();
		
		for(String s : "city make life more better".split(" ")){
			pathMapVal.put(s, s);			
		}
		item.pathMap = pathMapVal;
		System.out.println(item.getUrl());
	}

}
