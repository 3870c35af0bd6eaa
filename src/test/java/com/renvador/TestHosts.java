package com.renvador;

import com.renvador.common.snap.SnapshotMgr;
import com.renvador.common.zookeeper.ZooKeeperConfigMgr;
import com.renvador.core.AppServer;
import com.renvador.core.AppStarter;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServerMain;

/**
 * The hosts the tests need, started in this JVM on 127.0.0.1 when nothing listens on their port yet.
 */
public final class TestHosts {
	private TestHosts() {
	}

	public static boolean listening(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static void waitFor(int port) throws InterruptedException {
		for (int i = 0; i < 100 && !listening(port); i++) {
			Thread.sleep(100);
		}
	}

	/** ZooKeeper on the port of conf/zookeeper.properties. */
	public static synchronized void zooKeeper() throws Exception {
		int port = ZooKeeperConfigMgr.getInstance().getPort();
		if (listening(port)) {
			return;
		}
		// conf/zoo.cfg with a fresh data folder, so each run starts on an empty ZooKeeper
		Properties cfg = new Properties();
		try (FileReader in = new FileReader("conf/zoo.cfg")) {
			cfg.load(in);
		}
		File dir = Files.createTempDirectory("zk").toFile();
		cfg.setProperty("dataDir", dir.getAbsolutePath());
		File file = new File(dir, "zoo.cfg");
		try (FileWriter out = new FileWriter(file)) {
			cfg.store(out, null);
		}
		final ServerConfig config = new ServerConfig();
		config.parse(file.getAbsolutePath());
		Thread t = new Thread(() -> {
			try {
				new ZooKeeperServerMain().runFromConfig(config);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "zookeeper");
		t.setDaemon(true);
		t.start();
		waitFor(port);
	}

	private static AppStarter server;

	/** ZooKeeper, then the AppServer started once per JVM as its main does, snapshots in a fresh folder. */
	public static synchronized AppStarter server() throws Exception {
		if (server == null) {
			zooKeeper();
			SnapshotMgr.getInstance().setSnapDir(Files.createTempDirectory("snap").toString());
			AppServer app = new AppServer();
			if (!app.start(AppServer.TIMER_THREAD_NUM)) {
				throw new IllegalStateException("AppServer start failed");
			}
			server = app;
		}
		return server;
	}

	/** A connection to the MML console of server() (Server_Core_MML_URL). */
	public static Socket mmlConsole() throws Exception {
		String url = server().getProperties("Server_Core_MML_URL", null);
		Socket s = new Socket("127.0.0.1", Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
		s.setSoTimeout(10000);
		return s;
	}

	/** Types line (none: only reads) into the console and reads its answer up to the prompt "MML>". */
	public static String mml(Socket s, String line) throws Exception {
		if (line != null) {
			s.getOutputStream().write((line + "\r\n").getBytes());
		}
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		for (int b; !buf.toString().endsWith("MML>") && (b = s.getInputStream().read()) >= 0;) {
			buf.write(b);
		}
		return buf.toString();
	}

	private static de.bwaldvogel.mongo.MongoServer mongo;

	/** The in-memory MongoDB (mongo-java-server) on 127.0.0.1 at the port of conf/mongo.properties, once. */
	public static synchronized void mongo() {
		int port = Integer.parseInt(com.renvador.common.util.PropertiesUtil.getProperties("conf/mongo.properties").get("mongo.port"));
		if (mongo == null && !listening(port)) {
			mongo = new de.bwaldvogel.mongo.MongoServer(new de.bwaldvogel.mongo.backend.memory.MemoryBackend());
			mongo.bind("127.0.0.1", port);
		}
	}
}
