/*
 * Creates and removes subscription nodes under the configured subscribe root, laid out as
 * root/dataTag/type:selector:channel/pathName. Loading the class registers a SubscribeListener on
 * the root and starts a CleanSubscribeEmptyPathListener, so the first getInstance call also sets
 * up watching and cleanup. Both subscribe methods build the middle path with makeUpServerTag and
 * create every parent as a persistent node through createServerTag and needCreatPath. They then
 * refuse an existing leaf and create the leaf as ephemeral or persistent.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.util.StringUtil;
import com.renvador.common.util.ThrowUtil;
import com.renvador.common.zookeeper.ZooKeeperConfigMgr;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.despatch.channel.DespatchChannelTypeConst;
import com.renvador.despatch.channel.selector.ClusterSelectorConst;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅辅助类
 *
 */
public class SubscribeHelper {

	private static final SubscribeHelper INSTANCE = new SubscribeHelper();
	static{
		try {
			
			ZooKeeperMgr.getInstance().registerListener(
					new SubscribeListener(ZooKeeperConfigMgr.getInstance().getSubscribeRootpath()));
			ZooKeeperMgr.getInstance().doListener(
					new CleanSubscribeEmptyPathListener( ZooKeeperConfigMgr.getInstance().getSubscribeRootpath()));
			
		} catch (Exception e){
			// Any failure becomes a RuntimeException during class initialization, which leaves the
			// class unusable afterwards.
			throw new RuntimeException(e);
		} 
	}
	private  SubscribeHelper(){
	}
	public static SubscribeHelper getInstance(){
		return INSTANCE;
	}
	
	/**
	 * 订阅临时数据
	 */
	public String subscribeOfEphemeral(String dataTag,String channelName,String pathName,String pathVal,
			String despatchChannelType,String clusterSelector) throws Exception{
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");
		StringUtil.checkIsNullOrBlank(pathName, "pathName can't be null");
		StringUtil.checkIsNullOrBlank(pathVal, "pathVal can't be null");	
		// The type and selector are validated inside this call, so an invalid one stops it before
		// any node is created.
		String serverTag = makeUpServerTag(dataTag,channelName,despatchChannelType,clusterSelector) ;
		//先创建目录层次
		createServerTag(serverTag);
		//判断是否存在
		String path = ZooKeeperConfigMgr.getInstance().getSubscribeRootpath() + serverTag +"/" + pathName;
		// A second subscribe with the same pathName under the same channel is rejected, not
		// overwritten.
		if(ZooKeeperMgr.getInstance().exists(path)){
			throw new RuntimeException("订阅目录[" + path + "]已经存在");
		}
		// The leaf is ephemeral, so ZooKeeper removes it when the creating session ends, while its
		// persistent parents remain.
		return ZooKeeperMgr.getInstance().createOpenAclUnsafeEphemeralOfPath(path, pathVal.getBytes());
	}
	/**
	 * 产生完整的订阅目录名
	 * @param dataTag 数据标示 例如： SCData
	 * @param channelName  例如： om
	 * @param despatchChannelType　选择自<<com.renvador.despatch.channel.DespatchChannelTypeConst>>
	 * @param clusterSelector  选择自<<com.renvador.despatch.channel.selector.ClusterSelectorConst>>
	 * @return 结果形如:/SCData/RANDOM:RANDOM:abcd
	 */
	private String makeUpServerTag(String dataTag,String channelName,String despatchChannelType,
		String clusterSelector) throws Exception{		
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");		
		DespatchChannelTypeConst.checkIsRightData(despatchChannelType);
		ClusterSelectorConst.checkIsRightData(clusterSelector);
		
		// The order type:selector:channel must match how ChannelItem splits channelName, with part
		// 0 as the type and part 1 as the selector.
		String newChannelName = despatchChannelType + ":" + clusterSelector + ":" + channelName ;
		return "/"+dataTag+"/" + newChannelName;
	}
	/**
	 * 由于zookeeper在目录下创建临时数据或者持久数据时候必须父目录存在,则需要在创建数据时候先创建父目录
	 */
	private void createServerTag(String serverTag) throws Exception{
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		List<String> needCreatPathList = needCreatPath(serverTag);
		// An empty list can only mean the tag had no non-blank segments.
		ThrowUtil.isTrueThenThrow(needCreatPathList==null || needCreatPathList.isEmpty(),
				"this can'be be do it");
		for(String path : needCreatPathList){
			//持久目录
			ZooKeeperMgr.getInstance().createOpenAclUnsafePersistentOfPath(path, path.getBytes());
		}
	}
	/**
	 * 某个目录是否需要创建
	 */
	private List<String> needCreatPath(String serverTag){
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		// Dropping the first slash avoids a leading empty segment. With root /sub, the tag
		// /SCData/RANDOM:RANDOM:om yields /sub/SCData and then /sub/SCData/RANDOM:RANDOM:om,
		// parents first.
		String[] pathArr = serverTag.replaceFirst("/", "").split("/");
		ThrowUtil.isTrueThenThrow(pathArr==null || pathArr.length==0 , "serverTag is error");
		List<String> needCreatPathList = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		sb.append(ZooKeeperConfigMgr.getInstance().getSubscribeRootpath());
		sb.append("/");
		for(String p : pathArr){
			// Blank segments, such as those from a double slash, are skipped so that no path ends
			// in a slash.
			if(StringUtil.isNullOrBlank(p)){
				continue;
			}else{
				sb.append(p);
				needCreatPathList.add(sb.toString());//数组中的不出现为空的情况
				sb.append("/");
			}
		}
		return needCreatPathList;
	}
	
	/**
	 * 订阅持久数据
	 */
	public String subscribeOfPersistent(String dataTag,String channelName,String pathName,String pathVal,
			String despatchChannelType,String clusterSelector) throws Exception{
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");
		StringUtil.checkIsNullOrBlank(pathName, "pathName can't be null");
		StringUtil.checkIsNullOrBlank(pathVal, "pathVal can't be null");	
		String serverTag = makeUpServerTag(dataTag,channelName,despatchChannelType,clusterSelector) ;
		//先创建目录层次
		createServerTag(serverTag);
		//判断是否存在
		String path = ZooKeeperConfigMgr.getInstance().getSubscribeRootpath() + serverTag +"/" + pathName;
		if(ZooKeeperMgr.getInstance().exists(path)){
			throw new RuntimeException("订阅目录[" + path + "]已经存在");
		}
		// Same steps as subscribeOfEphemeral, except that this leaf outlives the session and stays
		// until unsubscribe deletes it.
		return ZooKeeperMgr.getInstance().createOpenAclUnsafePersistentOfPath(path, pathVal.getBytes());
	}
	/**
	 * 取消订阅 永久和临时的目录和数据都删除
	 */
	public void unsubscribe(String dataTag,String channelName,String pathName,
			String despatchChannelType,String clusterSelector) throws Exception{
		StringUtil.checkIsNullOrBlank(dataTag, "dataTag can't be null");
		StringUtil.checkIsNullOrBlank(channelName, "channelName can't be null");
		StringUtil.checkIsNullOrBlank(pathName, "pathName can't be null");
		String serverTag = makeUpServerTag(dataTag,channelName,despatchChannelType,clusterSelector) ;
		// Only the leaf is removed. The dataTag and channel nodes stay until the cleanup task
		// finds them empty.
		ZooKeeperMgr.getInstance().delete( ZooKeeperConfigMgr.getInstance().getSubscribeRootpath() + serverTag +"/" + pathName);
	}
	public static void main(String[] args) {		
		SubscribeHelper helper = new SubscribeHelper();
		// Prints the parent paths that needCreatPath builds for a sample tag.
		List<String> needPathCreateList = helper.needCreatPath("/SCData/rt/gps");
		System.out.println(needPathCreateList);
	}

}
