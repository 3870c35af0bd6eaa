package com.renvador;

import com.renvador.common.zookeeper.ZooKeeperConfigMgr;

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
}
