/*
 * Manual driver for the registry against a live ZooKeeper: it registers six OM servers one after
 * another while a background thread prints, every two seconds, what ServerTagPropertyMgr.get
 * returns for tag OM, property ip and the CONSISTENT_HASH argument.
 */
package com.renvador.core.server;

import com.renvador.common.util.TimeScheduler;
import com.renvador.core.server.algorithm.ServerTagPropertyMgr;
import com.renvador.core.server.entity.ServerProperty;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class TestEndCanDeleteThisClass {
	static {
		// The scheduler is started with one thread when the class loads, before main runs.
		TimeScheduler.instance().start(1);
	}

	/**
	 * @param serverTag
	 * @param serverName
	 * @throws Exception
	 */
	public static void register(String serverTag, String serverName) throws Exception {
		ServerMgr.getInstance().register(serverTag, serverName,
				ServerProperty.create("ip", "127.0.0." + ThreadLocalRandom.current().nextInt(50)),
				ServerProperty.create("port", "3306"),
				ServerProperty.create("nthread", "1000" + ThreadLocalRandom.current().nextInt(50)));

		// Spaces the registrations three seconds apart, so each change can show up in the printed
		// output before the next one.
		TimeUnit.SECONDS.sleep(3);
	}

	public static void main(String[] args) throws Exception {

		new Thread(new Runnable() {
			@Override
			public void run() {
				// This loop never ends, and because the thread is not a daemon, the JVM keeps
				// running after main returns.
				while (true) {
					System.out.println("========================================================");
					System.out.println(ServerTagPropertyMgr.getInstance().get("OM", "ip", "CONSISTENT_HASH", null));
					System.out.println("========================================================");
					try {
						TimeUnit.SECONDS.sleep(2);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();

		// 持续启动服务，服务名称不同会刷新服务注册中心
		TestEndCanDeleteThisClass.register("OM", "om01");
		TestEndCanDeleteThisClass.register("OM", "om02");
		TestEndCanDeleteThisClass.register("OM", "om03");
		TestEndCanDeleteThisClass.register("OM", "om04");
		TestEndCanDeleteThisClass.register("OM", "om05");
		TestEndCanDeleteThisClass.register("OM", "om06");

	}

}
