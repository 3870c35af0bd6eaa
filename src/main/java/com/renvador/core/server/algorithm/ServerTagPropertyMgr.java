/*
 * Serves property values of registered servers, grouped by server tag and property tag, and picks
 * one value per request through a cached ClusterSelector. On first use for a key, get loads the
 * values from ServerMgr and builds and caches a selector over them. update rebuilds or drops
 * cached entries when the server registry changes. update walks the value map to find keys to
 * refresh, while get looks only at the selector map.
 */
package com.renvador.core.server.algorithm;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.StringUtil;
import com.renvador.core.server.ServerMgr;
import com.renvador.core.server.entity.RegisterItem;
import com.renvador.despatch.channel.ClusterSelector;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Caches, per serverTag@propertyTag key, the property values and a selector built over them. Both
 * maps are written together, but not at once, so a lookup uses the selector map alone.
 */
public class ServerTagPropertyMgr {

	private static final SimpleLogger logger = new SimpleLogger(
			ServerTagPropertyMgr.class);

	private static final CreateClusterSelectorMgr clusterSelectMgr = CreateClusterSelectorMgr
			.getInstance();

	private static final ServerTagPropertyMgr INSTANCE = new ServerTagPropertyMgr();

	/**
	 * Keyed by ServerTagPropertyTag.key, e.g. "SC@MML_URL".
	 */
	private static final ConcurrentHashMap<String, List<String>> ServerTag_PropertyTag_Value_Map = new ConcurrentHashMap<>();

	/**
	 * Its selectors keep their strategy when update rebuilds them.
	 */
	private static final ConcurrentHashMap<String, ClusterSelector> ServerTag_PropertyTag_Selector_Map = new ConcurrentHashMap<>();

	private ServerTagPropertyMgr() {

	}

	public static ServerTagPropertyMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the cached list when present; otherwise it asks ServerMgr directly and does not
	 * store the result.
	 */
	public List<String> getPropertysOfServers(String serverTag,
			String propertyTag) {
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(propertyTag, "propertyTag can't be null");

		String key = ServerTagPropertyTag.key(serverTag, propertyTag);
		return ServerTag_PropertyTag_Value_Map.containsKey(key) ? ServerTag_PropertyTag_Value_Map
				.get(key) : ServerMgr.getInstance().getPropertysOfServers(
				serverTag, propertyTag, true);

	}

	/**
	 * clusterSelector is used only when the key has no cached selector yet; once one is cached,
	 * later calls get the cached strategy whatever name they pass.
	 */
	public String get(String serverTag, String propertyTag,
			String clusterSelector, String selectKey) {
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(propertyTag, "propertyTag can't be null");

		String key = ServerTagPropertyTag.key(serverTag, propertyTag);
		ClusterSelector selector = ServerTag_PropertyTag_Selector_Map.get(key);
		if (selector != null) {
			return selector.select(selectKey(selectKey));
		} else {
			List<String> serverTagPropertyTagList = ServerMgr.getInstance()
					.getPropertysOfServers(serverTag, propertyTag, true);

			// Nothing is cached for an empty result, so the next call asks ServerMgr again.
			if (serverTagPropertyTagList == null
					|| serverTagPropertyTagList.isEmpty()) {
				logger.logInfo("服务管理中没有数据 serverTag[{}] propertyTag[{}]",
						serverTag, propertyTag);
				return null;
			}

			// The values are stored before the selector is built, so update can find this key to
			// refresh.
			ServerTag_PropertyTag_Value_Map.put(key, serverTagPropertyTagList);
			selector = clusterSelectMgr.create(clusterSelector,
					serverTagPropertyTagList);
			ServerTag_PropertyTag_Selector_Map.put(key, selector);
			return selector.select(selectKey(selectKey));
		}
	}

	/**
	 * A null or empty registry map empties both caches. Otherwise each cached key is kept only
	 * while its server tag is a key in registeritem and ServerMgr still returns values for it.
	 */
	public void update(Map<String, RegisterItem> registeritem) {
		if (registeritem == null || registeritem.isEmpty()) {
			ServerTag_PropertyTag_Value_Map.clear();
			ServerTag_PropertyTag_Selector_Map.clear();
			return;
		}
		// Nothing cached means nothing to refresh.
		if (ServerTag_PropertyTag_Value_Map == null || ServerTag_PropertyTag_Value_Map.isEmpty())
			return;
		// ConcurrentHashMap's key set tolerates the removals made inside this loop.
		for (String key : ServerTag_PropertyTag_Value_Map.keySet()) {
			ServerTagPropertyTag serverPropertyTag = ServerTagPropertyTag.resolve(key);
			String serverTag = serverPropertyTag.getServerTag();
			if (!registeritem.containsKey(serverTag)) {
				ServerTag_PropertyTag_Value_Map.remove(key);
				ServerTag_PropertyTag_Selector_Map.remove(key);
				continue;
			}
			String propertyTag = serverPropertyTag.getPropertyTag();
			List<String> newServerTagPropertyTagData = ServerMgr.getInstance()
					.getPropertysOfServers(serverTag, propertyTag, true);
			if (newServerTagPropertyTagData == null
					|| newServerTagPropertyTagData.isEmpty()) {
				ServerTag_PropertyTag_Value_Map.remove(key);
				ServerTag_PropertyTag_Selector_Map.remove(key);
				continue;
			}
			
			ServerTag_PropertyTag_Value_Map.put(key, newServerTagPropertyTagData);
			// Rebuilds with the same strategy as the old selector by turning its class back into a
			// name.
			if (ServerTag_PropertyTag_Selector_Map.containsKey(key)) {
				ServerTag_PropertyTag_Selector_Map.put(key, clusterSelectMgr
						.create(clusterSelectMgr
								.toClusterSelector(ServerTag_PropertyTag_Selector_Map
										.get(key).getClass()),
								newServerTagPropertyTagData));
			} else {
				// Values with no selector get the configured default strategy.
				ServerTag_PropertyTag_Selector_Map.put(key,
						clusterSelectMgr.create(newServerTagPropertyTagData));
			}
		}
	}

	/**
	 * A blank key becomes "selectKey" plus a random number from 0 to 999, e.g. "selectKey417", so
	 * unkeyed calls are spread over up to 1000 keys; a non-blank key passes through unchanged.
	 */
	private String selectKey(String selectKey) {
		return StringUtil.isNullOrBlank(selectKey) ? new StringBuilder(
				"selectKey").append(ThreadLocalRandom.current().nextInt(1000))
				.toString() : selectKey;
	}
}
