/*
 * Deletes empty nodes under the subscribe root on a schedule, because subscribe parents are
 * created persistent and remain after their leaves are gone. handle starts the work once: if the
 * marker /other/cleanSubscribeEmptyPath exists it returns; otherwise it creates the marker with a
 * timestamp and schedules deleteEmptyPath. deleteEmptyPath keeps asking needDeletePathList for
 * empty dataTag and channel nodes and deletes them until none are left.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.TimeScheduler;
import com.renvador.common.util.DateUtil;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.common.zookeeper.listener.ZookeeperListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.zookeeper.ZooKeeper;

/**
 * 清除订阅空目录
 * 由于订阅层的结构是层叠式结构，如果业务中关闭了订阅。则需要清掉相对应的父目录
 *
 */
public class CleanSubscribeEmptyPathListener extends ZookeeperListener {
	
	private SimpleLogger logger = new SimpleLogger(getClass());
	
	private static final String OTHER_ROOT_PATH = "/other";
	
	private static final String CLEAN_SUBSCRIBE_EMPTY_PATH = "cleanSubscribeEmptyPath";
	
	private static final String CLEAN_SUBSCRIBE_EMPTY_ALL = OTHER_ROOT_PATH + "/" + CLEAN_SUBSCRIBE_EMPTY_PATH;

	public CleanSubscribeEmptyPathListener(String listenerPath) {
		super(listenerPath);
	}

	/**
	 * 相当于主函数了
	 */
	@Override
	public void handle(String changePath, final ZooKeeper zk) throws Exception {		
		StringUtil.checkIsNullOrBlank(getListenerPath(), "listenerPaht can't be null");
		
		/** 开始 启动了 就要不断的进行清理 */
		boolean isCleanPathExists = ZooKeeperMgr.getInstance().exists(CLEAN_SUBSCRIBE_EMPTY_ALL);
		// While the marker exists, any other listener that reaches this point skips scheduling, so
		// only one process runs the cleanup.
		if(isCleanPathExists){
			/** 已经存在代表不需要这个监听 */
			logger.logInfo("已经存在路径 [{}]，则说明已经启动了定时删除订阅空目录，退出", CLEAN_SUBSCRIBE_EMPTY_ALL);
			return;
		}
		// The persistent parent /other has to exist before the ephemeral marker can be created
		// under it.
		ZooKeeperMgr.getInstance().createOpenAclUnsafePersistentOfPath(OTHER_ROOT_PATH, OTHER_ROOT_PATH.getBytes());
		/** 临时目录 */
		ZooKeeperMgr.getInstance().createOpenAclUnsafeEphemeralOfPath(CLEAN_SUBSCRIBE_EMPTY_ALL, DateUtil.formatYYYYMMDDHHMMSS(new Date() ).getBytes());	
		/** 暂定为4小时 */
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			@Override
			public void run() {
				try {
					// A failure is logged here instead of being thrown out of the scheduled task.
					deleteEmptyPath(zk);
				} catch (Exception e) {
					logger.logError("清除订阅空目录出现异常 listenerPath [{}] ex [{}]", 
							getListenerPath(), e);
					logger.logError(e);
				}			
			}
			
		}, 10L, 4 * 3600L, TimeUnit.SECONDS);
	}
	/** 删除订阅空的目录 */
	private void deleteEmptyPath(ZooKeeper zk) throws Exception{
		List<String> emptyPathList ;
		// The loop repeats because deleting the last channel under a dataTag empties that dataTag
		// node, which only the next scan finds. For example, removing root/SCData/RANDOM:RANDOM:om
		// leaves root/SCData empty for the following round.
		while(true){
			emptyPathList = needDeletePathList(zk);
			if(emptyPathList==null || emptyPathList.isEmpty() ){
				break;
			}
			for(String path : emptyPathList){
				ZooKeeperMgr.getInstance().delete(path);
				// Waits 10 seconds after each delete, so a round of n paths takes at least 10n
				// seconds.
				TimeUnit.SECONDS.sleep(10L);
			}		
		}
		logger.logInfo("没有需要删除的订阅空目录");
	}
	/** 获得删除的目录，子目录排在父目录之前 */
	private List<String> needDeletePathList(ZooKeeper zk) throws Exception{	
		// The true flag sets a watch on each node that is read.
		List<String> subscribeRootList = zk.getChildren(getListenerPath(), true);
		if(subscribeRootList==null || subscribeRootList.isEmpty()){
			return Collections.<String> emptyList();
		}
		List<String> needDeletePathList = new ArrayList<>();
		List<String> dataTagList;
		for(String dataTag : subscribeRootList){
			// Only two levels are checked. A dataTag with no children is listed itself; otherwise
			// each of its channel nodes with no children is listed, and channels that still have
			// leaves are kept.
			dataTagList = zk.getChildren(getListenerPath() + "/" + dataTag, true);
			if(dataTagList!=null && !dataTagList.isEmpty()){
				for(String channelName : dataTagList){
					List<String>chanelNameList = zk.getChildren(getListenerPath() + "/" + dataTag + "/" + channelName, true);	
					if(chanelNameList!=null && !chanelNameList.isEmpty()){
						continue;
					}else{
						needDeletePathList.add(getListenerPath() + "/" + dataTag + "/" + channelName);
					}
				}
			}else{
				needDeletePathList.add(getListenerPath() + "/" + dataTag);
			}
		}
		// A dataTag is listed only when it has no channels, so a list never holds both a parent
		// and its child. The reversal only changes the delete order.
		Collections.reverse(needDeletePathList);
		return needDeletePathList;
	}
	public static void main(String[] args) throws Exception {
		TimeScheduler.instance().start(1);
		TimeUnit.SECONDS.sleep(30L);
	}

}
