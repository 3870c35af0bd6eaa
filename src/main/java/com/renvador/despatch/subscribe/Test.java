/*
 * Manual driver that starts the scheduler and prints the stored SCData item. It then starts a
 * thread that every 4 seconds runs the delete operation on RTData whenever any of its channels is
 * flagged. Finally it subscribes RTData ephemerally to five distinct destinations.
 */
package com.renvador.despatch.subscribe;

import com.renvador.common.util.ThrowUtil;
import com.renvador.common.util.TimeScheduler;

import java.util.concurrent.TimeUnit;

public class Test {

	public static void doIt(String dataTag, String channelName, String path,
			String despatchChannelType, String clusterSelector, int count) throws Exception {
		ThrowUtil.isTrueThenThrow(count < 1, "");
		for (int i = 0; i < count; i++) {
			// A path p with count 3 subscribes p_0, p_1 and p_2, one destination per iteration.
			SubscribeMgr.getInstance().subscribeOfEphemeral(dataTag, channelName,
					path + "_" + i, despatchChannelType, clusterSelector);
		}
	}

	public static void main(String[] args) throws Exception {
		TimeScheduler.instance().start(1);
		// 获取订阅项
		System.out.println(SubscribeMgr.getInstance().getSubscribeItem("SCData"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Loops forever; an interrupt is only printed, and polling continues.
				while (true) {
					try {
						TimeUnit.SECONDS.sleep(4);
						SubscribeItem item = SubscribeMgr.getInstance().getSubscribeItem("RTData");
						if (item != null && item.isExistsDeleteOfChannelItem()) {
							System.out.println("开始进行deleteOperate");
							item.doDeleteOperate();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		doIt("RTData", "Other", "mina#127.0.0.4", "SIMPLE", "RANDOM", 5);
	}
}
