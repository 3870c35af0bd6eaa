/*
 * Defines how deep getPathData walks a ZooKeeper tree below a root path, and what it returns: for
 * each node at the target depth, a map from that node's rebuilt full path to the list of its child
 * Path entries. ONE_LAYER keys nodes two levels under the root, TWO_LAYER keys nodes three levels
 * under it, and UNKNOWN_LAYER rejects the call. Only the first level reads the passed ZooKeeper
 * handle directly. Deeper levels go through the ZooKeeperMgr singleton with the same watch flag.
 * Branches with no children at any level are skipped, so they produce no key.
 */
package com.renvador.common.zookeeper;

import com.renvador.common.util.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.zookeeper.ZooKeeper;

public enum LayerConstant {
	
	/**
	 * Example trace for root /s: getChildren gives x, the lookup on "/s/x" yields entries, and
	 * each entry's parent and current name form the next lookup path and the map key.
	 */
	ONE_LAYER{
		@Override
		public Map<String, List<Path>> getPathData(ZooKeeper zk, String path,boolean isWatch) throws Exception {
			StringUtil.checkIsNullOrBlank(path, "path can't be null");
			// If the root has no children, the result is an immutable empty map, so callers must
			// not write into it.
			List<String> childList = zk.getChildren(path, isWatch);
			
			if (childList == null || childList.isEmpty()) {
				return Collections.emptyMap();
			}
			Map<String, List<Path>> mapList = new HashMap<String, List<Path>>();
			for (String child : childList) {
				List<Path> pathListA = ZooKeeperMgr.getInstance().getChildrenPathAndValue(path + "/" + child, isWatch);
				// A child with no descendants adds nothing to the map.
				if (pathListA == null || pathListA.isEmpty()) {
					continue;
				}
				for (Path pA : pathListA) {
					List<Path> pathListB = ZooKeeperMgr.getInstance().getChildrenPathAndValue(pA.getParent() + "/" + pA.getCurrent(), isWatch);
					if (pathListB == null || pathListB.isEmpty()) {
						continue;
					}
					// The key is the same parent/current string used for the lookup just above,
					// and the value is the list that lookup returned.
					mapList.put(pA.getParent() + "/" + pA.getCurrent(), pathListB);
				}
			}
			return mapList;
		}
		
	},
	
	/**
	 * Walks the same way as ONE_LAYER but nests one level deeper, so the keys sit three levels
	 * below the root.
	 */
	TWO_LAYER{

		@Override
		public Map<String, List<Path>> getPathData(ZooKeeper zk, String path,boolean isWatch) throws Exception {
			StringUtil.checkIsNullOrBlank(path, "path can't be null");
			List<String> childList = zk.getChildren(path, isWatch);
			if (childList == null || childList.isEmpty()) {
				return Collections.emptyMap();
			}
			Map<String, List<Path>> mapList = new HashMap<String, List<Path>>();
			for (String child : childList) {
				List<Path> pathListA = ZooKeeperMgr.getInstance().getChildrenPathAndValue(path + "/" + child, isWatch);
				if (pathListA == null || pathListA.isEmpty()) {
					continue;
				}
				for (Path pA : pathListA) {
					List<Path> pathListB = ZooKeeperMgr.getInstance().getChildrenPathAndValue(pA.getParent() + "/" + pA.getCurrent(), isWatch);
					if (pathListB == null || pathListB.isEmpty()) {
						continue;
					}
					for (Path pB : pathListB) {
						List<Path> pathListC = ZooKeeperMgr.getInstance().getChildrenPathAndValue(pB.getParent() + "/" + pB.getCurrent(), isWatch);
						if (pathListC == null || pathListC.isEmpty()) {
							continue;
						}
						// Only nodes at the third level that have their own children become keys.
						mapList.put(pB.getParent() + "/" + pB.getCurrent(), pathListC);
					}
				}
			}
			return mapList;
		}
	},
	
	/**
	 * Calling getPathData on this constant always throws, so a configuration that selects it fails
	 * on first use.
	 */
	UNKNOWN_LAYER{
		@Override
		public Map<String, List<Path>> getPathData(ZooKeeper zk, String path,boolean isWatch) throws Exception {
			throw new RuntimeException("UNKNOWN_LAYER can't do getPathData method!!");
		}
	};

	/**
	 * get zookeeper child data
	 * @param zk
	 * @param path
	 * @param isWatch
	 * @return:
	 * KEY:/ROOT_PATH/currentA/currentB
	 * LIST:[currentC/currentDValue]
	 * @throws Exception
	 */
	public abstract Map<String, List<Path>> getPathData(ZooKeeper zk, String path,boolean isWatch) throws Exception;
}
