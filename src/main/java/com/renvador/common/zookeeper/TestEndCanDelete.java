/*
 * Manual check that creates two four-level persistent node chains holding the same data through
 * ZooKeeperMgr, after the static block has started the TimeScheduler with argument 1.
 */
package com.renvador.common.zookeeper;

import com.renvador.common.util.TimeScheduler;

public class TestEndCanDelete {

	static {
		TimeScheduler.instance().start(1);
	}

	/**
	 * /中国/广东省/广州/天河区
	 * 
	 * @throws Exception
	 */
	public static void createMultiOpenAclUnsafePersistentOfPath()
			throws Exception {
		ZooKeeperMgr mgr = ZooKeeperMgr.getInstance();
		mgr.createMultiOpenAclUnsafePersistentOfPath("/中国/广东省/广州/天河区", "my location"
				.getBytes());
		mgr.createMultiOpenAclUnsafePersistentOfPath("/china/gdpro/gz/tianhe",
				"my location".getBytes());
	}

	public static void main(String[] args) throws Exception {
		createMultiOpenAclUnsafePersistentOfPath();
	}
}
