/*
 * Connects one static ZooKeeper client while the class loads, blocking until the session is
 * connected, then creates two configured root nodes, arms watches and starts a periodic debug log.
 * Listeners registered through registerListener are kept in a shared list guarded by LOCK. When
 * the session watcher sees a child-list or data change, it re-arms watches under every listener
 * path and then calls each listener's handle with the changed path. On session expiry the watcher
 * builds a new client and reruns the root setup once it connects.
 */
package com.renvador.common.zookeeper;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.common.util.ThrowUtil;
import com.renvador.common.util.TimeScheduler;
import com.renvador.common.zookeeper.listener.ZookeeperListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.ACL;
import org.apache.zookeeper.data.Stat;

public class ZooKeeperMgr {

	private final static SimpleLogger logger = new SimpleLogger(ZooKeeperMgr.class);
	private final static ZooKeeperMgr INSTANCE = new ZooKeeperMgr();
	/**
	 * Volatile because the session watcher swaps in a new client after expiry while the scheduler
	 * and callers keep reading this field.
	 */
	private static volatile ZooKeeper zk;
	/**
	 * Every access in this class holds LOCK; duplicates are not filtered, so a listener registered
	 * twice runs twice per event.
	 */
	private static List<ZookeeperListener> listenerList = new ArrayList<>();
	private static final ReentrantLock LOCK = new ReentrantLock();
	/**
	 * Reset to false on expiry so the replacement client repeats the setup.
	 */
	private static AtomicBoolean isFirstDoSomeThingOk = new AtomicBoolean(false);

	static {
		// Runs on first use of the class, so getInstance does not return until the client reaches
		// CONNECTED; the polling loop has no limit.
		initZkAndWaitConnected();
	}
	private ZooKeeperMgr() {
	}
	public static ZooKeeperMgr getInstance() {
		return INSTANCE;
	}

	private static void initZkAndWaitConnected() {
		initZk();
		// 等待连上之后，再启动定时输出信息
		while (zk == null || zk.getState() != ZooKeeper.States.CONNECTED) {
			try {
				// An interrupt is restored on the thread and rethrown as a RuntimeException, which
				// fails class initialization.
				TimeUnit.SECONDS.sleep(2);
			} catch (InterruptedException e) {
				logger.logError(e);
				Thread.currentThread().interrupt();
				throw new RuntimeException(e);
			}
			logger.logInfo("zk.getState [{}]", zk.getState());
		}
		// 根路径在类加载完成前建好: 事件线程要等类加载完成才能建, 而监听器注册时就要读根路径
		createRootPathsAndWatch();
		commitSchedulerPrintMessage();
	}
	private static void initZk() {
		
		try {

			// The constructor returns before the session is established, which is why the caller
			// polls the state.
			zk = new ZooKeeper(ZooKeeperConfigMgr.getInstance().getIp() + ":" + ZooKeeperConfigMgr.getInstance().getPort(),
					ZooKeeperConfigMgr.getInstance().getSessiontimeout(), new Watcher() {
						public void process(WatchedEvent event) {
							// 会话过期后旧客户端不可再用: 新建客户端, 连上后重新建根路径和watch
							if (event.getState() == Watcher.Event.KeeperState.Expired) {
								logger.logError("zk会话过期，重新连接 [{}]", event);
								isFirstDoSomeThingOk.set(false);
								// The new client replaces zk; the old session's watches are gone,
								// so the SyncConnected branch below redoes the roots and watches
								// once it connects.
								initZk();
								return;
							}
							// Only the first SyncConnected runs the setup. The flag is set after
							// createRootPathsAndWatch returns, so if that throws, a later
							// SyncConnected tries the setup again.
							if (event.getState() == Watcher.Event.KeeperState.SyncConnected && !isFirstDoSomeThingOk.get()) {
								logger.logInfo("event.getState [{}]", event.getState());
								createRootPathsAndWatch();
								isFirstDoSomeThingOk.set(true);
								logger.logInfo("isFirstDoSomeThingOk [{}]", isFirstDoSomeThingOk.get());
								logger.logInfo("初始化zk ok ip[{}] port[{}] timeout[{}]", ZooKeeperConfigMgr.getInstance().getIp(), ZooKeeperConfigMgr.getInstance().getPort(), ZooKeeperConfigMgr.getInstance().getSessiontimeout());
							}
							logger.logInfo("event getType [{}]",event.getType());
							// Any other event type, such as NodeCreated, NodeDeleted or a pure
							// state change, returns here after logging.
							boolean isNeedDoListener = event.getType() == Watcher.Event.EventType.NodeChildrenChanged
									|| event.getType() == Watcher.Event.EventType.NodeDataChanged;
							if (!isNeedDoListener) return;
							try {
								// 当前节点下的 各个节点watch监听, 先于读取, 读取之后的变更才不会漏掉
								doAllListenerWatch();

								LOCK.lock();
								try {
									// do Listener
									for (ZookeeperListener listener : listenerList) {
										// Every listener receives the same event path, whether or
										// not it matches its own listener path.
										listener.handle(event.getPath(), zk);
									}
								} finally {
									LOCK.unlock();
								}
							} catch (Exception e) {
								// The failure is logged and swallowed so the event thread keeps
								// running; listeners after a throwing one are skipped for this
								// event.
								logger.logError("处理zk listener watch操作，出现异常 ex[{}]", e);
								logger.logError(e);
							}
						}
					});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static void createRootPathsAndWatch() {
		try {
			// create path
			INSTANCE.createOpenAclUnsafePersistentOfPath(ZooKeeperConfigMgr.getInstance().getSubscribeRootpath(),
					ZooKeeperConfigMgr.getInstance().getSubscribeRootpath().getBytes());
			// Each root node stores its own path string as data; an existing root with different
			// bytes is overwritten by create.
			INSTANCE.createOpenAclUnsafePersistentOfPath(ZooKeeperConfigMgr.getInstance().getServerrootpath(),
					ZooKeeperConfigMgr.getInstance().getServerrootpath().getBytes());
			// watch 初始化设置的 路径
			doAllListenerWatch();
		} catch (Exception e) {
			logger.logError("第一次初始化后做的准备出现异常 [{}]", e);
			logger.logError(e);
			throw new RuntimeException(e);
		}
	}

	private static void commitSchedulerPrintMessage() {
		logger.logInfo("commitSchedulerPrintMessage start..................");
		TimeScheduler.instance().registerScheduledTask(new Runnable() {
			@Override
			public void run() {
				try {
					if(zk != null) {
						logger.logDebug("zk info SessionId[{}] SessionTimeout[{}] State[{}]", zk.getSessionId(), zk.getSessionTimeout(), zk.getState());
					}
					LOCK.lock();
					try {
						for(ZookeeperListener listener : listenerList) {
							logger.logDebug("listener [{}]",listener);
						}
					} finally {
						LOCK.unlock();
					}
					
				} catch (Exception e) {
					logger.logError("定时输出一些信息出现异常 ex[{}]", e);
					logger.logError(e);
				}
			}
		}, 10, 30, TimeUnit.SECONDS);// 初始，即启动后10s，之后就是30s
	}

	/**
	 * Called after connecting, after each change event and after each registration, because a
	 * ZooKeeper watch fires once and must be set again by a new read.
	 */
	private static void doAllListenerWatch() throws Exception {
		LOCK.lock();
		try {
			for(ZookeeperListener listener : listenerList) {
				doAllPathWatch(listener.getListenerPath());
			}
		} finally {
			 LOCK.unlock();
		}
	}
	
	/**
	 * Each getChildren with watch true arms the session watcher on that child list. For /a with
	 * child b whose child is c, it watches /a, /a/b and /a/b/c, but not the children of c.
	 */
	private static void doAllPathWatch(String watchPath) throws Exception {
		// watch 三层节点
		List<String> childList = zk.getChildren(watchPath, true);
		if (childList == null || childList.isEmpty()) {
			return;
		}
		for (String path : childList) {
			List<String> child2List = zk.getChildren(watchPath + "/" + path, true);
			if (child2List == null || child2List.isEmpty()) {
				continue;
			}
			for (String path2 : child2List) {
				zk.getChildren(watchPath + "/" + path + "/" + path2, true);
			}
		}
		logger.logInfo("watch all ok watchpath[{}]", watchPath);
	}
	

	/**
	 * 注册一个listener
	 * @param zkListener
	 * @throws Exception 
	 */
	public void registerListener(ZookeeperListener zkListener)  throws Exception {
		ThrowUtil.isTrueThenThrow(zkListener==null, "ZookeeperListener can't be null");
		
		LOCK.lock();
		try {
			listenerList.add(zkListener);
			logger.logInfo("注册ZookeeperListener成功 [{}]", zkListener);

			// Every registered listener runs again, each with its own path, not just the one being
			// added.
			for (ZookeeperListener listener : listenerList) {
				listener.handle(listener.getListenerPath(), zk);
			}
			
		} finally {
			 LOCK.unlock();
		}
		
		// 确保注册的节点 都 watch 了
		doAllListenerWatch();
	}
	
	public void doListener(ZookeeperListener zkListener) throws Exception {
		// Passes an empty path and bypasses listenerList and LOCK.
		zkListener.handle("", zk);
	}
	
	/**
	 * 权限模式，开放访问
	 * 持久,非序列化
	 * @param path
	 * @param data
	 * @throws Exception
	 */
	public String createOpenAclUnsafePersistentOfPath(String path, byte[] data) throws Exception {
		return create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
	}

	/**
	 * 逐级创建多层路径，最后一层使用传入的data
	 * @param path
	 * @param data
	 * @throws Exception
	 */
	public String createMultiOpenAclUnsafePersistentOfPath(String path, byte[] data) throws Exception {
		// For "/a/b/c" the list is "/a", "/a/b", "/a/b/c"; the first two get their own path as
		// data and the last gets the caller's data. A null result means that last node already
		// existed.
		List<String> pathList = multiPathToList(path);
		if (pathList == null || pathList.isEmpty()) {
			return null;
		}
		
		int j = pathList.size() - 1;
		for (int i=0;i<j;i++) {
			createOpenAclUnsafePersistentOfPath(pathList.get(i), pathList.get(i).getBytes());
		}
		return createOpenAclUnsafePersistentOfPath(pathList.get(pathList.size() - 1), data);
	}
	
	/**
	 *    /01/02/03/04/05     变成 
	 *    /01  /01/02  /01/02/03  /01/02/03/04  /01/02/03/04/05
	 * @param path
	 * @return
	 */
	private List<String> multiPathToList(String path) {
		StringUtil.checkIsNullOrBlank(path, "path can't be null");
		ThrowUtil.isTrueThenThrow(!path.startsWith("/"),"path should be start with /");
		
		// Splitting "/a//b" yields empty pieces, which are skipped, giving "/a" and "/a/b"; a path
		// of only slashes splits to an empty array and is rejected.
		String [] pathArr = path.split("/");
		ThrowUtil.isTrueThenThrow(pathArr == null || pathArr.length == 0,"path data error:" +path);
		List<String> pathList = new ArrayList<>();
		StringBuilder sb = new StringBuilder();
		for (String p : pathArr) {
			if (StringUtil.isNullOrBlank(p)) continue;
			sb.append("/");
			sb.append(p);
			pathList.add(sb.toString());
		}
		return pathList;
	}
	
	
	/**
	 * 权限模式，开放访问
	 * 序列化,非持久
	 * @param path
	 * @param data
	 * @throws Exception
	 */
	public String createOpenAclUnsafeEphemeralSequentialOfPath(String path, byte[] data) throws Exception {
		return create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL_SEQUENTIAL);
	}
	
	/**
	 * 权限模式，开放访问
	 * 非序列化,非持久
	 * @param path
	 * @param data
	 * @throws Exception
	 */
	public String createOpenAclUnsafeEphemeralOfPath(String path, byte[] data) throws Exception {
		return create(path, data, ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.EPHEMERAL);
	}

	/**
	 * 能否创建成功跟当前节点的存在有关系
	 * @param path
	 * @param data
	 * @param acl
	 * @param createMode
	 * @throws Exception
	 */
	private String create(String path, byte[] data, List<ACL> acl, CreateMode createMode)  throws Exception {
		StringUtil.checkIsNullOrBlank(path, "path can't be null");
		// An empty byte array is rejected too, so every node made here carries data.
		ThrowUtil.isTrueThenThrow(data == null || data.length<=0 , "data can't be null");

		// With watch true this arms the session watcher on the node, so the setData below, or any
		// later change, fires NodeDataChanged to the listeners.
		if (zk.exists(path, true) != null) {
			logger.logInfo("已经存在节点[{}]", path);
			byte[] oldValOfPath = zk.getData(path, false, null);
			// Both sides are decoded with the platform default charset; version -1 on setData
			// overwrites whatever version is stored.
			if (!new String(data).equals(new String(oldValOfPath))) {
				logger.logInfo("节点[{}] 原来的值为[{}] 传递的值为[{}]不相等，修改为传递的值", path, new String(oldValOfPath), new String(data));
				zk.setData(path, data, -1);
			}
			return null;
		}
		
		// For sequential modes the server appends a counter to the name, so the returned path can
		// differ from the one passed in.
		String savePath = zk.create(path, data, acl, createMode);
		logger.logInfo("create 传递保存的path[{}] 实际保存的Path[{}] data[{}]",path,savePath,new String(data));
		return savePath;
	}
	

	/**
	 * 版本号为-1，表示不校验版本
	 * @param path
	 * @throws Exception 
	 */
	public void delete(String path) throws Exception {
		StringUtil.checkIsNullOrBlank(path, "path can't be null");
		// A null watcher checks existence without arming a watch; a missing path is logged and
		// ignored.
		Stat stat = zk.exists(path, null);
		if (stat == null) {
			logger.logInfo("不存在path [{}]",path);
			return;
		}
		zk.delete(path, -1);
		logger.logInfo("删除目录 [{}]",path);
	}
	
	/**
	 * 判断目录是否存在
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public boolean exists(String path) throws Exception {
		StringUtil.checkIsNullOrBlank(path, "path can't be null");
		Stat stat = zk.exists(path, null);
		return stat != null;
	}
	
	public List<Path> getChildrenPathAndValue(String path, boolean watch) throws Exception {
		// When watch is true, the existence check, the child list and each child's data all arm
		// the session watcher.
		if(zk.exists(path, watch) == null) {
			logger.logInfo("path[{}]不存在", path);
			return Collections.emptyList();
		}
		List<String> childList = zk.getChildren(path, watch);
		if (childList == null || childList.isEmpty()) return Collections.emptyList();
		List<Path> pathList = new ArrayList<>();
		for(String p : childList) {
			// Only direct children are read, decoded with the platform default charset.
			String childValue = new String(zk.getData(path+"/"+p, watch, null));
			Path pathObj =  new Path();
			pathObj.setParent(path);
			pathObj.setCurrent(p);
			pathObj.setCurrentData(childValue);
			pathList.add(pathObj);
		}
		return pathList;
	}

	public void close() {
		if(zk != null) {
			try {
				zk.close();
				// zk is cleared only when close returns normally; after an interrupt it keeps the
				// old client.
				zk = null;
			} catch (InterruptedException e) {
				logger.logError("关闭zk出现异常 ex[{}]", e);
				logger.logError(e);
			}
		}
	}

	
	
}
