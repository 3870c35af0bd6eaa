package com.renvador.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.config.PropertiesLoader;
import com.renvador.common.mml.MMLChannel;
import com.renvador.common.snap.SnapshotMgr;
import com.renvador.common.zookeeper.ZooKeeperMgr;
import com.renvador.svc.basic.SvcEventSender;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import org.junit.Test;

public class AppServerTest {

	/** The server registers itself in ZooKeeper and in AppRegister. */
	@Test
	public void startRegistersTheServer() throws Exception {
		AppStarter app = TestHosts.server();
		String path = "/server/" + app.svrType + "/" + app.svrId;
		assertTrue(ZooKeeperMgr.getInstance().exists(path + "/ip"));
		assertTrue(ZooKeeperMgr.getInstance().exists(path + "/isOnline"));
		assertSame(app, AppRegister.getInstance().getApp());
	}

	/** A snapshot of the running server is written, and the next start reads the latest back. */
	@Test
	public void snapshotIsReadBackAtStart() throws Exception {
		AppServer app = (AppServer) TestHosts.server();
		app.createSnapshot();
		AppServer next = new AppServer();
		next.svrId = app.svrId;
		next.svrType = app.svrType;
		next.loadLatestSnapShot();
		assertEquals(app.svrId, next.lastSnapshot.get("SERVER ID"));
	}

	/** A failed snapshot over MML reads as a failure, a good one as a success with its text. */
	@Test
	public void snapshotOverMmlReportsItsResult() throws Exception {
		AppStarter app = TestHosts.server();
		String dir = SnapshotMgr.getInstance().getSnapDir();
		try {
			SnapshotMgr.getInstance().setSnapDir(dir + "/missing");
			assertTrue(mml(app).contains("RETCODE = 1\tRETDESC = 创建快照异常"));
		} finally {
			SnapshotMgr.getInstance().setSnapDir(dir);
		}
		assertTrue(mml(app).contains("RETCODE = 0\tRETDESC = 创建快照成功"));
	}

	private static String mml(AppStarter app) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		app.createSnapshot(new MMLChannel("CRT SNAP:;", new SvcEventSender() {
			public boolean isActive() {
				return true;
			}

			public void sendObject(Object obj) {
			}

			public void sendBytes(byte[] b) {
				out.write(b, 0, b.length);
			}

			public void close() {
			}
		}));
		return new String(out.toByteArray());
	}

	/** A second process with the same id, still online in ZooKeeper, exits with a failure status. */
	@Test
	public void duplicateServerExitsWithFailure() throws Exception {
		TestHosts.server();
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), AppServer.class.getName()).inheritIO();
		pb.environment().put("GDCP_SNAP_DIR", SnapshotMgr.getInstance().getSnapDir());
		Process p = pb.start();
		assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
		assertEquals(1, p.exitValue());
	}

	/** start refuses without a server id and when validate fails (no snapshot folder). */
	@Test
	public void startRefusesMissingSettings() throws Exception {
		AppServerPropertiesUtils conf = AppServerPropertiesUtils.getInstance();
		PropertiesLoader shipped = conf.getProperties();
		String dir = SnapshotMgr.getInstance().getSnapDir();
		try {
			PropertiesLoader noId = new PropertiesLoader();
			noId.config = new HashMap<String, String>(shipped.config);
			noId.config.remove("Server_Core_SERVER_ID");
			conf.setProperties(noId);
			if (System.getenv("SERVER_ID") == null) {
				assertFalse(new AppServer().start(1));
			}
			conf.setProperties(shipped);
			SnapshotMgr.getInstance().setSnapDir(null);
			assertFalse(new AppServer().start(1));
		} finally {
			conf.setProperties(shipped);
			SnapshotMgr.getInstance().setSnapDir(dir);
		}
	}
}
