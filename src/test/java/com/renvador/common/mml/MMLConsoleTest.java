/*
 * Drives the running MML console over a TCP connection obtained from TestHosts.mmlConsole and
 * talked to through mml. Each test first calls mml(s, null) to consume the banner, then judges
 * answers by their RETCODE. Several tests change state the console reads: the GDCP DBInfo url, a
 * stored function's name, a server property or a catalogue row. Each restores that state in
 * finally, so later tests see the original.
 */
package com.renvador.common.mml;

import static com.renvador.TestHosts.mml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvador.TestHosts;
import com.renvador.common.db.DBConfig;
import com.renvador.common.db.DBService;
import com.renvador.common.snap.SnapshotMgr;
import com.renvador.core.AppServerPropertiesUtils;
import com.renvador.queue.Queue;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.SocketException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The MML console that the start's init sets going, through a TCP connection as a user types.
 */
public class MMLConsoleTest {

	/** The RETCODE of an answer (the report and the failure report spell it differently). */
	private static int retCode(String out) {
		// The optional spaces match both spellings, "RETCODE = 0" and "RETCODE=0".
		Matcher m = Pattern.compile("RETCODE ?= ?(\\d+)").matcher(out);
		assertTrue(out, m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void consoleAnswersWhatTheUserTypes() throws Exception {
		try (Socket s = TestHosts.mmlConsole()) {
			String banner = mml(s, null);
			assertTrue(banner, banner.contains("SC_SC01") && banner.contains("1.0.0"));

			String help = mml(s, "help");
			assertEquals(0, retCode(help));
			assertTrue(help, help.contains("DSP QUEUE") && help.contains("REFRESH MML"));

			// Lowercase input with extra spaces between words is accepted. The single-command help
			// shows TYPE as required (TRUE) together with its value pattern.
			String one = mml(s, "help  dsp   config");
			assertTrue(one, one.contains("TYPE") && one.contains("TRUE") && one.contains("[A-Za-z0-9_]+"));
			assertTrue(mml(s, "HELP:CMD=DSP CONFIG;").contains("[A-Za-z0-9_]+"));

			// The cases below map answers to codes: a valid command gives 0, a missing required
			// TYPE gives 13, "a.b" failing [A-Za-z0-9_]+ gives 15, an unknown command gives 12,
			// and input without ":;" gives 11.
			assertEquals(0, retCode(mml(s, "dsp config:type=SERVER;")));
			assertEquals(13, retCode(mml(s, "DSP CONFIG:;")));
			assertEquals(15, retCode(mml(s, "DSP CONFIG:TYPE=a.b;")));
			assertEquals(12, retCode(mml(s, "NO SUCH CMD:;")));
			assertEquals(11, retCode(mml(s, "DSP QUEUE")));

			String refreshed = mml(s, "REFRESH MML:;");
			assertEquals(0, retCode(refreshed));
			assertTrue(refreshed, refreshed.contains("SHOW PARAMETER"));

			// After exit the server closes the connection. A read of -1 and a connection reset
			// both count as the end.
			s.getOutputStream().write("exit\r\n".getBytes());
			int end;
			try {
				end = s.getInputStream().read();
			} catch (SocketException reset) {
				end = -1;
			}
			assertEquals(-1, end);
		}
	}

	@Test
	public void refreshFailsAndKeepsTheCatalogueWhenTheDatabaseCannotBeRead() throws Exception {
		try (Socket s = TestHosts.mmlConsole()) {
			mml(s, null);
			Field url = com.renvador.common.db.DBInfo.class.getDeclaredField("url");
			url.setAccessible(true);
			Object gdcp = DBConfig.getInstance().getConfig("GDCP");
			Object good = url.get(gdcp);
			// Pointing GDCP at an unused port makes the refresh fail with 1. The finally block
			// puts the good URL back even if the assertion fails.
			url.set(gdcp, "jdbc:postgresql://127.0.0.1:19649/test");
			try {
				assertEquals(1, retCode(mml(s, "REFRESH MML:;")));
			} finally {
				url.set(gdcp, good);
			}
			// DSP QUEUE still answers 0, so the failed refresh left the existing catalogue in
			// place.
			assertEquals(0, retCode(mml(s, "DSP QUEUE:;")));

			// the commands are read but not their parameters: DSP CONFIG keeps its required TYPE
			DBService db = DBService.getServiceOfGDCP();
			// Renaming only the parameter function lets the command list load while its parameter
			// read fails.
			db.executeUpdate("ALTER FUNCTION pcps_comm_mmlcmdparam_s(integer) RENAME TO pcps_comm_mmlcmdparam_s_off");
			try {
				assertEquals(1, retCode(mml(s, "REFRESH MML:;")));
			} finally {
				db.executeUpdate("ALTER FUNCTION pcps_comm_mmlcmdparam_s_off(integer) RENAME TO pcps_comm_mmlcmdparam_s");
			}
			// Answer 13 shows TYPE is still required, so the old parameters were kept after the
			// partial refresh.
			assertEquals(13, retCode(mml(s, "DSP CONFIG:;")));
		}
	}

	@Test
	public void commandStoredInLowerCaseIsListedAndRuns() throws Exception {
		DBService db = DBService.getServiceOfGDCP();
		// Deleting first clears a row left by an aborted earlier run.
		db.executeUpdate("DELETE FROM tcps_comm_mmlcmd WHERE cmd_id = ?", 69002);
		db.executeUpdate("INSERT INTO tcps_comm_mmlcmd VALUES (?, ?, ?, ?, ?, ?, ?)", 69002, 1, "dsp lower", "lower",
				"", "com.renvador.common.mml.MMLHandler", "dispQueue");
		try (Socket s = TestHosts.mmlConsole()) {
			mml(s, null);
			String listed = mml(s, "REFRESH MML:;");
			assertTrue(listed, listed.contains("dsp lower") && listed.contains("SHOW PARAMETER"));
			// The row is stored as "dsp lower" but typed in upper case, and it still runs, so
			// matching ignores case.
			assertEquals(0, retCode(mml(s, "DSP LOWER:;")));
		} finally {
			db.executeUpdate("DELETE FROM tcps_comm_mmlcmd WHERE cmd_id = ?", 69002);
		}
	}

	@Test
	public void serverParametersAndSnapshot() throws Exception {
		try (Socket s = TestHosts.mmlConsole()) {
			mml(s, null);
			String params = mml(s, "SHOW PARAMETER:;");
			assertEquals(0, retCode(params));
			assertTrue(params, params.contains("SERVER ID:") && params.contains("SC01"));

			// Rounding down to the whole second allows for file systems that keep modification
			// times only to the second.
			long t0 = System.currentTimeMillis() / 1000 * 1000;
			assertEquals(0, retCode(mml(s, "CREATE SNAPSHOT:;")));
			File snap = SnapshotMgr.getInstance().getLatestSnap("SC_SC01");
			assertTrue(snap != null && snap.lastModified() >= t0);
		}
	}

	@Test
	public void configListDisplayAndRefresh() throws Exception {
		try (Socket s = TestHosts.mmlConsole()) {
			mml(s, null);
			String list = mml(s, "LST CONFIG:;");
			assertEquals(0, retCode(list));
			assertTrue(list, Pattern.compile("\\nSERVER\\s").matcher(list).find());

			String shown = mml(s, "DSP CONFIG:TYPE=server;");
			assertTrue(shown, shown.contains("Server_Core_MML_URL") && shown.contains("Server_Core_SERVER_ID"));

			// Changing the in-memory property and then running REF CONFIG shows the refresh
			// replaces it, since the answer carries SC01 and not CHANGED.
			AppServerPropertiesUtils.getInstance().getProperties().config.put("Server_Core_SERVER_ID", "CHANGED");
			String refreshed = mml(s, "REF CONFIG:TYPE=SERVER;");
			assertEquals(0, retCode(refreshed));
			assertTrue(refreshed, refreshed.contains("SC01") && !refreshed.contains("CHANGED"));

			assertEquals(1, retCode(mml(s, "DSP CONFIG:TYPE=NOSUCH;")));
		}
	}

	@Test
	public void queueStatus() throws Exception {
		Queue<String> q = new Queue<String>() {
			public void svc() {
			}
		};
		// svc does nothing, so both items stay queued. The DSP QUEUE row is expected to show the
		// queue name, the two start arguments 1 and 50, and the count 2.
		q.start("MMLConsoleTest-q", 1, 50);
		q.putq("a");
		q.putq("b");
		try (Socket s = TestHosts.mmlConsole()) {
			mml(s, null);
			String out = mml(s, "DSP QUEUE:;");
			assertEquals(0, retCode(out));
			assertTrue(out, Pattern.compile("MMLConsoleTest-q\\s+1\\s+50\\s+2\\s").matcher(out).find());
		}
	}
}
