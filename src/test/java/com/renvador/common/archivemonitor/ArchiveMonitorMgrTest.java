/*
 * Tests the archive monitor and the zip command. The first test tees System.err into a buffer. A
 * thread named monitorput puts two ArchiveMonitorMessage values, and 4000 stored-procedure rows
 * are queued for one key. The test then waits for the monitor's printed totals. The second test
 * zips a file and checks both the archive and the removal of the source.
 */
package com.renvador.common.archivemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvador.archive.ArchiveData;
import com.renvador.archive.ArchiveQueue;
import com.renvador.archive.FileZipCommand;
import com.renvador.archive.buffmgr.DataDB;
import com.renvador.archive.buffmgr.DataDBParams;
import com.renvador.archive.buffmgr.DataDBProceBuff;
import com.renvador.archive.catalog.ArchiveDataCatalog;
import com.renvador.archive.catalog.impl.ArchiveDBProceImpl;
import com.renvador.archive.catalog.impl.ArchiveImplType;
import com.renvador.common.db.ProcParamType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;

public class ArchiveMonitorMgrTest {

	/** Rows of the batched stored procedure kind (whose array binding needs Oracle). */
	public static class Proce extends ArchiveDBProceImpl {
		public Proce() {
			implType = ArchiveImplType.db_procedure_batch;
		}

		public void writeDataBuff(DataDBProceBuff buff, ArchiveData data) {
			buff.addData((DataDB) data.getObj());
		}

		public String[] getDataBuffKeys(ArchiveData data) {
			return null;
		}

		public String getDataBuffKey(ArchiveData data) {
			return data.getDataKey();
		}
	}

	/** Each 2000 rows of a key in the stored procedure buffer are pushed as one batch, the worker's totals printed; so are the buffer figures a thread put. */
	@Test
	public void monitorPrintsTheRowsPushedByAWorker() throws Exception {
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final PrintStream err = System.err;
		// Every byte goes both to the buffer and to the real stderr, so output still shows while
		// the test reads what was printed.
		System.setErr(new PrintStream(new OutputStream() {
			// Synchronized because the monitor and other threads may print at the same time.
			public synchronized void write(int b) {
				log.write(b);
				err.write(b);
			}
		}, true));
		Thread put = new Thread(() -> {
			// Puts i = 1 and then i = 10, so this thread's expected totals are 11, 22, 33 and 44
			// with count=2.
			for (int i : new int[] { 1, 10 }) {
				ArchiveMonitorMessage m = new ArchiveMonitorMessage();
				m.setTakeDateBuff(i);
				m.setWriteDateBuff(2 * i);
				m.setTestIsFull(3 * i);
				m.setWrite(4 * i);
				ArchiveMonitorMgr.getInstance().put(m);
			}
		}, "monitorput");
		put.start();
		put.join();
		ArchiveDataCatalog.getInstance().putCatalog(8201, Proce.class);
		for (int i = 0; i < 4000; i++) {
			DataDBParams p = new DataDBParams();
			p.addParam(ProcParamType.STRNIG, 1, "key" + i);
			p.addParam(ProcParamType.INTEGER, 2, i);
			ArchiveData data = new ArchiveData();
			data.setType(8201);
			data.setDataKey("proce");
			data.setObj(new DataDB("GDCP", "GDCP", "pcpp_test_batch_i", p));
			// Key 1 sends every row to the same worker; the assertion expects that worker's thread
			// to be named ArchiveQueue-1.
			ArchiveQueue.getInstance().putq(1, data);
		}
		// the first print comes 10 s after the monitor starts
		for (int i = 0; i < 150 && !log.toString().contains("pushDataDBAmount=4000"); i++) {
			Thread.sleep(100);
		}
		// Restores stderr before asserting, so a failure message and later tests use the real
		// stream.
		System.setErr(err);
		assertTrue(log.toString().contains("AAAAAA\tArchiveQueue-1\tArchiveMonitorMessage [pushDataDBAmount=4000,"));
		// The put thread's line carries only the buffer figures it set; each push and process
		// figure stays 0.
		assertTrue(log.toString().contains("AAAAAA\tmonitorput\tArchiveMonitorMessage [pushDataDBAmount=0, pushDataDBSumTime=0, processAmount=0, "
				+ "processSumTime=0, saveDatasSumTime=0, takeDateBuff=11, writeDateBuff=22, testIsFull=33, write=44, count=2]"));
	}

	/** The file is zipped beside itself and removed; a missing file leaves nothing. */
	@Test
	public void fileZipCommandZipsAndRemovesTheSource() throws Exception {
		File dir = Files.createTempDirectory("zip").toFile();
		File rpt = new File(dir, "rpt.txt");
		Files.write(rpt.toPath(), "report".getBytes());
		new FileZipCommand(rpt.getPath()).run();
		assertFalse(rpt.exists());
		try (ZipFile zip = new ZipFile(new File(dir, "rpt.zip"))) {
			// The entry keeps the source's name and its 6 bytes of "report".
			assertEquals(6, zip.getEntry("rpt.txt").getSize());
		}
		// A missing source must not produce an empty zip beside it.
		new FileZipCommand(new File(dir, "none.txt").getPath()).run();
		assertFalse(new File(dir, "none.zip").exists());
	}
}
