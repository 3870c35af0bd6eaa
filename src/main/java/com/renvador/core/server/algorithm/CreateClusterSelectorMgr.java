/*
 * Chooses and builds the load-balancing ClusterSelector that picks among node strings, by one of
 * the names RANDOM, SEQUENCE and CONSISTENT_HASH. A static block reads the default name from
 * conf/server.properties once, at class load. create fills a fresh selector with the given nodes.
 * toClusterSelector maps a selector class back to its name, so a caller can rebuild a selector of
 * the same kind.
 */
package com.renvador.core.server.algorithm;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.PropertiesUtil;
import com.renvador.common.util.StringUtil;
import com.renvador.despatch.channel.ClusterSelector;
import com.renvador.despatch.channel.selector.ConsistentHashSelector;
import com.renvador.despatch.channel.selector.RandomSelector;
import com.renvador.despatch.channel.selector.SequenceSelector;

import java.util.List;
import java.util.Map;

public class CreateClusterSelectorMgr {
	private static final SimpleLogger logger = new SimpleLogger(CreateClusterSelectorMgr.class);
	private static final CreateClusterSelectorMgr INSTANCE = new CreateClusterSelectorMgr();
	/**
	 * Set only by the static block; it stays null when the properties file has entries but no
	 * SERVER_SELECTOR_CONF key, and selectClusterSelector then treats it like any unknown name.
	 */
	private static String SERVER_SELECTOR_CONF;
	
	static {
		initServerSelectorConf();
	}
	
	/**
	 * With no readable or non-empty properties the default is RANDOM.
	 */
	private static void initServerSelectorConf() {
		Map<String, String> proMap = PropertiesUtil.getProperties("conf/server.properties");
		if (proMap == null || proMap.isEmpty()) {
			SERVER_SELECTOR_CONF = "RANDOM";
		} else {
			SERVER_SELECTOR_CONF = proMap.get("SERVER_SELECTOR_CONF");
		}	
	}
	
	private CreateClusterSelectorMgr() {}
	
	public static CreateClusterSelectorMgr getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Each call returns a new selector; null or blank node strings are skipped, and a null or
	 * empty list yields a selector with no clients.
	 */
	public ClusterSelector create(String clusterSelector, List<String> nodes) {
		ClusterSelector selector = selectClusterSelector(clusterSelector);
		if (nodes == null || nodes.isEmpty()) {
			return selector;
		}
		for (String node : nodes) {
			if (StringUtil.isNullOrBlank(node)) continue;
			selector.addClient(node);
		}
		return selector;
	}
	
	/**
	 * Uses the default name read at class load.
	 */
	public ClusterSelector create(List<String> nodes) {
		return create(SERVER_SELECTOR_CONF, nodes);
	}
	
	/**
	 * Names are matched case-sensitively, so "random" or null fall through to the final return.
	 */
	private ClusterSelector selectClusterSelector(String clusterSelector) {
		logger.logInfo("SERVER_SELECTOR_CONF [{}]",clusterSelector);
		if ("RANDOM".equals(clusterSelector)) {
			return new RandomSelector();
		} else if ("SEQUENCE".equals(clusterSelector)) {
			return new SequenceSelector();
		} else if ("CONSISTENT_HASH".equals(clusterSelector)) {
			return new ConsistentHashSelector();
		}
		// Any unmatched name, including null, gets a RandomSelector.
		return new RandomSelector();
	}
	
	/**
	 * Inverse of selectClusterSelector for the three known classes; any other class, such as a
	 * subclass of RandomSelector, gives null, and passing that null to create yields a
	 * RandomSelector.
	 */
	public String toClusterSelector(Class<? extends ClusterSelector> clazz) {
		if (RandomSelector.class == clazz) {
			return "RANDOM";
		} else if (SequenceSelector.class == clazz) {
			return "SEQUENCE";
		} else if (ConsistentHashSelector.class == clazz) {
			return "CONSISTENT_HASH";
		}
		return null;
	}

	public static void main(String[] args) {
		System.out.println(CreateClusterSelectorMgr.getInstance().toClusterSelector(SequenceSelector.class));
	}
}
