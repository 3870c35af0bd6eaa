package com.renvador.archive;

import static org.junit.Assert.assertEquals;

import com.renvador.TestHosts;
import com.renvador.archive.atomtask.db.DBatchOpertion;
import com.renvador.archive.buffmgr.DataBuffMgr;
import com.renvador.archive.buffmgr.DataBuffTypeConst;
import com.renvador.archive.buffmgr.DataByteBuff;
import com.renvador.archive.buffmgr.DataDB;
import com.renvador.archive.buffmgr.DataDBMgr;
import com.renvador.archive.buffmgr.DataDBParams;
import com.renvador.archive.buffmgr.DataListBuff;
import com.renvador.archive.buffmgr.DataMongoBuff;
import com.renvador.archive.catalog.ArchiveDataCatalog;
import com.renvador.archive.catalog.impl.ArchiveDBImpl;
import com.renvador.archive.catalog.impl.ArchiveFileImpl;
import com.renvador.archive.catalog.impl.ArchiveImplType;
import com.renvador.archive.catalog.impl.ArchiveMongoImpl;
import com.renvador.common.db.ProcParamType;
import com.renvador.common.db.c3p0.C3P0Pool;
import com.renvador.common.util.PropertiesUtil;
import com.renvador.common.util.TimeScheduler;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archive kinds as an application uses them: its ArchiveImpl classes registered by type, its data put
 * into ArchiveQueue. Files in a temporary folder, index rows and SQL rows on PostgreSQL, documents on the
 * in-memory MongoDB.
 */
public class ArchiveQueueTest {
	private static final String RUN = "run" + System.currentTimeMillis();

	/** Each record's text appended to the buffer of its key. */
	public static class FileBuff extends ArchiveFileImpl {
		public FileBuff() {
			implType = ArchiveImplType.file_Buff;
		}

		public void writeDataBuff(DataByteBuff buff, ArchiveData data) {
			try {
				buff.writerBuf(((String) data.getObj()).getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public String[] getDataBuffKeys(ArchiveData data) {
			return (String[]) data.getObj();
		}

		public String getDataBuffKey(ArchiveData data) {
			return data.getDataKey();
		}
	}

	/** Forced flush of the keys that the data names. */
	public static class FileBatch extends FileBuff {
		public FileBatch() {
			implType = ArchiveImplType.file_batch;
		}

		public void writeDataBuff(DataByteBuff buff, ArchiveData data) {
		}
	}

	public static class Sql extends ArchiveDBImpl {
		public Sql() {
			implType = ArchiveImplType.db_batch_all;
		}

		public DataDB toDBData(ArchiveData data) {
			return (DataDB) data.getObj();
		}
	}

	/** A kind that has no task. */
	public static class NoTask extends Sql {
		public NoTask() {
			implType = ArchiveImplType.db_sql_batch;
		}
	}

	public static class Mongo extends ArchiveMongoImpl {
		public Mongo() {
			implType = ArchiveImplType.mongo_Buff;
		}

		public void writeDataBuff(DataMongoBuff buff, ArchiveData data) {
			buff.addData((DBObject) data.getObj());
		}

		public String[] getDataBuffKeys(ArchiveData data) {
			return null;
		}

		public String getDataBuffKey(ArchiveData data) {
			return data.getDataKey();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ArchiveConfig config = ArchiveConfig.getInstance();
		config.setFileWriterFilePath(Files.createTempDirectory("archive") + "/");
		config.setWriteSize(30);
		// every chunk ends its file, so the next chunk opens a file of the same name within the second
		config.setFileWriterFileSize(20);
		config.setTimeOut(1000);
		config.setMongoSize(3);
		C3P0Pool.getInstance().init();
		C3P0Pool.getInstance().getConnection("GDCP").close();
		TestHosts.mongo();
		ArchiveDataCatalog catalog = ArchiveDataCatalog.getInstance();
		catalog.putCatalog(8101, FileBuff.class);
		catalog.putCatalog(8102, FileBatch.class);
		catalog.putCatalog(8103, Sql.class);
		catalog.putCatalog(8104, Mongo.class);
		catalog.putCatalog(8105, NoTask.class);
		TimeScheduler.instance().start(2);
		ArchiveQueue.getInstance();
	}

	/** One key, one sequence, one worker: the key's data keeps its order. */
	private static void put(int type, String key, Object obj) {
		ArchiveData data = new ArchiveData();
		data.setType(type);
		data.setDataKey(key);
		data.setObj(obj);
		ArchiveQueue.getInstance().putq(key.hashCode(), data);
	}

	private static Connection pg() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	/** Polls until the answer is expected (at most 15 s), then compares. */
	private static void await(String expected, Callable<String> answer) throws Exception {
		for (int i = 0; i < 150 && !expected.equals(answer.call()); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, answer.call());
	}

	/** The bytes that the index rows of key point at, in sn order, joined by "|". */
	private static String chunks(String key) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Connection c = pg(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("select file_name, data_offset, data_len from tcpp_rt_traveldata"
						+ " where data_key = '" + key + "' order by sn")) {
			while (rs.next()) {
				byte[] b = new byte[rs.getInt(3)];
				try (RandomAccessFile f = new RandomAccessFile(rs.getString(1), "r")) {
					f.seek(rs.getInt(2));
					f.readFully(b);
				}
				sb.append(sb.length() > 0 ? "|" : "").append(new String(b, "UTF-8"));
			}
		}
		return sb.toString();
	}

	/** A key's records reach a file on the size threshold, a batch flush and the idle timeout. */
	@Test
	public void recordsGoToFilesWithTheirIndexRows() throws Exception {
		String full = RUN + "full", batch = RUN + "batch", idle = RUN + "idle";
		for (int i = 0; i < 6; i++) {
			put(8101, full, "full-rec-" + i + "\n");
		}
		put(8101, batch, "batch-rec\n");
		put(8102, batch, new String[] { batch });
		put(8101, idle, "idle-rec\n");
		await("full-rec-0\nfull-rec-1\nfull-rec-2\n|full-rec-3\nfull-rec-4\nfull-rec-5\n", () -> chunks(full));
		await("batch-rec\n", () -> chunks(batch));
		await("idle-rec\n", () -> chunks(idle));
	}

	/** Rows inserted and updated by SQL are held, then written by the timeout flush. */
	@Test
	public void rowsGoToTheDatabaseOnTheTimeout() throws Exception {
		try (Connection c = pg(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS archive_sql");
			st.execute("CREATE TABLE archive_sql (id integer PRIMARY KEY, name varchar(20), at timestamp,"
					+ " big bigint, ratio real, amount double precision)");
		}
		DataDBMgr.getInstance().updateTime();
		for (int id = 1; id <= 2; id++) {
			DataDBParams p = new DataDBParams();
			p.addParam(ProcParamType.INTEGER, 1, id);
			p.addParam(ProcParamType.STRNIG, 2, "row" + id);
			p.addParam(ProcParamType.DATE, 3, new Date(1700000000000L));
			p.addParam(ProcParamType.LONG, 4, 10000000000L + id);
			p.addParam(ProcParamType.FLOAT, 5, 0.5f);
			p.addParam(ProcParamType.DOUBLE, 6, 2.25);
			put(8103, RUN, new DataDB("GDCP", "gdcp", "insert into archive_sql values (?,?,?,?,?,?)", p));
		}
		DataDBParams p = new DataDBParams();
		p.addParam(ProcParamType.STRNIG, 1, "changed");
		p.addParam(ProcParamType.INTEGER, 2, 2);
		put(8103, RUN, new DataDB("GDCP", "gdcp", " update archive_sql set name = ? where id = ?", p));
		Callable<String> rows = () -> {
			StringBuilder sb = new StringBuilder();
			try (Connection c = pg(); Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("select * from archive_sql order by id")) {
				while (rs.next()) {
					sb.append(rs.getInt(1)).append(' ').append(rs.getString(2)).append(' ')
							.append(rs.getTimestamp(3).getTime()).append(' ').append(rs.getLong(4)).append(' ')
							.append(rs.getFloat(5)).append(' ').append(rs.getDouble(6)).append(';');
				}
			}
			return sb.toString();
		};
		Thread.sleep(500);
		assertEquals("", rows.call());
		// the flush waits 30 s after the last one: move that clock back instead of waiting
		Field last = DataDBMgr.class.getDeclaredField("updateTime");
		last.setAccessible(true);
		last.set(DataDBMgr.getInstance(), new Date(0));
		await("1 row1 1700000000000 10000000001 0.5 2.25;2 changed 1700000000000 10000000002 0.5 2.25;", rows);
	}

	/** A SQL buffer's rows, bound with scalars, run through the batch operation, which returns their count. */
	@Test
	public void sqlBufferWritesItsRows() throws Exception {
		try (Connection c = pg(); Statement st = c.createStatement()) {
			st.execute("DROP TABLE IF EXISTS archive_sqlbuff");
			st.execute("CREATE TABLE archive_sqlbuff (id integer, name varchar(20))");
		}
		DataDBParams p = new DataDBParams();
		p.addParam(ProcParamType.INTEGER, 1, 1);
		p.addParam(ProcParamType.STRNIG, 2, "one");
		@SuppressWarnings("unchecked")
		DataListBuff<DataDB> buff = (DataListBuff<DataDB>) DataBuffMgr.getInstance().getDataBuff(RUN + "sql",
				DataBuffTypeConst.SQL);
		buff.addData(new DataDB("GDCP", "gdcp", "insert into archive_sqlbuff values (?,?)", p));
		buff.write(true);
		DataDBParams q = new DataDBParams();
		q.addParam(ProcParamType.STRNIG, 1, "changed");
		assertEquals(1, new DBatchOpertion().toDb(new DataDB("GDCP", "gdcp", "update archive_sqlbuff set name = ?", q)));
	}

	/** Documents reach MongoDB: a key's three on the size (mongoSize), another key's one on the idle timeout. */
	@Test
	public void documentsGoToMongo() throws Exception {
		int port = Integer.parseInt(PropertiesUtil.getProperties("conf/mongo.properties").get("mongo.port"));
		MongoClient client = new MongoClient("127.0.0.1", port);
		try {
			DBCollection full = client.getDB("GDCP").getCollection(RUN + "docs");
			DBCollection idle = client.getDB("GDCP").getCollection(RUN + "idledocs");
			for (int i = 0; i < 3; i++) {
				put(8104, full.getName(), new BasicDBObject("n", i));
			}
			put(8104, idle.getName(), new BasicDBObject("n", 9));
			// within the idle timeout only the size can have written them
			for (int i = 0; i < 8 && full.count() < 3; i++) {
				Thread.sleep(100);
			}
			assertEquals("[0, 1, 2]", full.distinct("n").toString());
			await("[9]", () -> idle.distinct("n").toString());
		} finally {
			client.close();
		}
	}

	/** A type with no class and a class of a kind that has no task are dropped; the worker goes on. */
	@Test
	public void typesWithoutHandlerAreSkipped() throws Exception {
		String key = RUN + "skip";
		put(8999, key, "lost\n");
		put(8105, key, "lost\n");
		for (int i = 0; i < 3; i++) {
			put(8101, key, "kept-rec-" + i + "\n");
		}
		await("kept-rec-0\nkept-rec-1\nkept-rec-2\n", () -> chunks(key));
	}
}
