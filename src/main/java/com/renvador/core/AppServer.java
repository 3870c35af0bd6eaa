/*
 * Server process built on AppStarter: main starts it with four timer threads and exits with status
 * 1 on a false result. Its hooks open the C3P0 pool and MML management, close the pool and
 * ZooKeeper, and require an existing snapshot directory. They also save or restore the
 * parameters() map as a snapshot named svrType_svrId; the same map feeds both showParameter
 * outputs.
 */
package com.renvador.core;

import com.renvador.common.db.c3p0.C3P0Pool;
import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.mml.MMLChannel;
import com.renvador.common.mml.MMLMgr;
import com.renvador.common.mml.MMLRetCodeMgr;
import com.renvador.common.snap.Snapshot;
import com.renvador.common.snap.SnapshotMgr;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.core.server.constants.SvrTypeConst;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 服务进程: 从仓库根目录启动 (conf/server.properties, conf/zookeeper.properties), 快照目录为 $GDCP_SNAP_DIR
 */
public class AppServer extends AppStarter {
	private static SimpleLogger logger_ = new SimpleLogger(AppServer.class);

	public static final int TIMER_THREAD_NUM = 4;

	/**
	 * 服务自身状态的快照, 文件名为 <svrType>_<svrId>_yyyyMMddHHmmss.snap
	 */
	static class ServerSnap extends Snapshot<HashMap<String, String>> {
		private final String snapName;

		ServerSnap(String snapName) {
			this.snapName = snapName;
		}

		@Override
		public String getSnapName() {
			return snapName;
		}
	}

	/**
	 * 启动时读回的最新快照, 没有快照时为 null
	 */
	HashMap<String, String> lastSnapshot;

	public static void main(String[] args) throws Exception {
		if (!new AppServer().start(TIMER_THREAD_NUM)) {
			System.exit(1);
		}
	}

	@Override
	public void init() throws Exception {
		C3P0Pool.getInstance().init();
		// The MML instance name joins svrType and svrId with an underscore, so svrType core and
		// svrId 1 give core_1.
		MMLMgr.getIntance().init(SvrTypeConst.getSvrType(svrType).getType(), getProperties("Server_Core_MML_URL", null), svrType + "_" + svrId, getVersion());
	}

	@Override
	public void stop() {
		try {
			C3P0Pool.getInstance().destroy();
		} catch (SQLException e) {
			logger_.logError(e);
		}
		ZooKeeperMgr.getInstance().close();
	}

	@Override
	public boolean validate() {
		String snapDir = SnapshotMgr.getInstance().getSnapDir();
		if (snapDir == null || !new File(snapDir).isDirectory()) {
			logger_.logError("快照目录不存在, 请配置环境变量 GDCP_SNAP_DIR: {}", snapDir);
			return false;
		}
		return true;
	}

	private ServerSnap snap() {
		// loadLatestSnapShot and createSnapshot both build this name, so they address the same
		// snapshot series.
		return new ServerSnap(svrType + "_" + svrId);
	}

	@Override
	public void loadLatestSnapShot() {
		ServerSnap snap = snap();
		File file = SnapshotMgr.getInstance().getLatestSnap(snap.getSnapName());
		if (file == null) {
			logger_.logInfo("没有快照: {}", snap.getSnapName());
			return;
		}
		try {
			// On a read failure, lastSnapshot stays null and the method returns normally.
			lastSnapshot = snap.readSnap(file);
			logger_.logInfo("读取快照 {}: {}", file.getName(), lastSnapshot);
		} catch (Exception e) {
			logger_.logError("读取快照失败 {} {}", file.getName(), e);
			logger_.logError(e);
		}
	}

	@Override
	public void createSnapshot() {
		// The ordered parameters are copied into a HashMap, the snapshot's type, so key order is
		// lost in the saved state.
		HashMap<String, String> state = new HashMap<String, String>(parameters());
		state.put("SNAP TIME", new Date().toString());
		boolean ok;
		// An exception and a false result both become RuntimeException, so a failed save is never
		// silent.
		try {
			ok = snap().createSnap(state);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (!ok) {
			throw new RuntimeException("保存快照失败");
		}
	}

	@Override
	public void startService() throws Exception {
		logger_.logInfo("服务已开启: {} {}", svrType, svrId);
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String getRelease() {
		return "2026-08-01";
	}

	/**
	 * 服务参数: 标识, 类型, 版本, 发布日期, 快照目录和 conf/server.properties 的配置
	 */
	private Map<String, String> parameters() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("SERVER ID", svrId);
		params.put("SERVER TYPE", svrType);
		params.put("VERSION", getVersion());
		params.put("RELEASE", getRelease());
		params.put("GDCP_SNAP_DIR", SnapshotMgr.getInstance().getSnapDir());
		if (properties.config != null) {
			// Config keys follow the fixed entries in sorted order. A config key equal to a fixed
			// key, such as VERSION, replaces that value in its original position.
			params.putAll(new TreeMap<String, String>(properties.config));
		}
		return params;
	}

	@Override
	public void showParameter() {
		logger_.logInfo("===============Server Parameter====================");
		for (Map.Entry<String, String> e : parameters().entrySet()) {
			logger_.logInfo("{}: {}", e.getKey(), e.getValue());
		}
		logger_.logInfo("===============Server Parameter====================");
	}

	@Override
	public void showParameter(MMLChannel ch) {
		// The reply is one row: each parameter name becomes a 40-wide column, and the values, in
		// the same LinkedHashMap order, fill it.
		Map<String, String> params = parameters();
		ch.setResult(MMLRetCodeMgr.RET_CODE_SUCCESS, "");
		ch.setVFmt();
		for (String name : params.keySet()) {
			ch.addColName(name, 40, true);
		}
		ch.openChannel();
		ch.writeTable(params.values().toArray());
		ch.closeChannel();
	}
}
