/*
 * Turns buffered stored-procedure rows into one array-parameter call per statement. write groups
 * the rows by statement text, then builds one DataDB for each group. In that DataDB every
 * parameter is a typed array holding the value from each row, in row order. All calls go to
 * ArchivePackQueue as a single pack, and the input row count and elapsed milliseconds are reported
 * to ArchiveMonitorMgr.
 */
package com.renvador.archive.buffmgr;

import com.renvador.archive.pack.ArchivePackQueue;
import com.renvador.archive.pack.ArchivePackofDBProceBuffData;
import com.renvador.common.archivemonitor.ArchiveMonitorMessage;
import com.renvador.common.archivemonitor.ArchiveMonitorMgr;
import com.renvador.common.db.ProcParamType;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 存储过程缓存: 保存一个 key 的记录(每条一个 DataDB, 标量参数 101-106)。写出时同一存储过程的记录合并为一次调用,
 * 每个参数变为数组(107-112), 打包放入 ArchivePackQueue。
 */
public class DataDBProceBuff extends DataListBuff<DataDB> {

	/** 标量类型 101-106 对应的数组类型和元素类 */
	private static final int[] ARRAY_TYPES = { ProcParamType.INTEGER_ARRAY, ProcParamType.STRING_ARRAY,
			ProcParamType.DATE_ARRAY, ProcParamType.LONG_ARRAY, ProcParamType.FLOAT_ARRAY,
			ProcParamType.DOUBLE_ARRAY };
	/**
	 * Both tables are indexed by the same offset from ProcParamType.INTEGER, so their entries must
	 * stay in matching order.
	 */
	private static final Class<?>[] ELEMENT_CLASSES = { Integer.class, String.class, Date.class, Long.class,
			Float.class, Double.class };

	public DataDBProceBuff(String key) {
		super(key);
	}

	@Override
	protected void write(List<DataDB> dataList) {
		long start = System.currentTimeMillis();
		// Insertion order keeps the statements in the order their first rows arrived.
		Map<String, List<DataDB>> procs = new LinkedHashMap<String, List<DataDB>>();
		for (DataDB row : dataList) {
			List<DataDB> rows = procs.get(row.getdBStmt());
			if (rows == null) {
				rows = new ArrayList<DataDB>();
				procs.put(row.getdBStmt(), rows);
			}
			rows.add(row);
		}

		ArrayList<DataDB> batch = new ArrayList<DataDB>();
		for (List<DataDB> rows : procs.values()) {
			DataDB first = rows.get(0);
			DataDBParams params = new DataDBParams();
			for (int i = 0; i < first.getParams().getParamFilled().size(); i++) {
				// The first row's types set the layout for its whole group. For example, a type
				// equal to ProcParamType.INTEGER gives k 0, an Integer[] and INTEGER_ARRAY.
				// Array.set throws IllegalArgumentException when another row's value at position i
				// is not of that class.
				int k = first.getParams().getFilled(i) - ProcParamType.INTEGER;
				Object values = Array.newInstance(ELEMENT_CLASSES[k], rows.size());
				for (int j = 0; j < rows.size(); j++) {
					Array.set(values, j, rows.get(j).getParams().getValue(i));
				}
				params.addParam(ARRAY_TYPES[k], first.getParams().getIndex(i), values);
			}
			batch.add(new DataDB(first.getDSN(), first.getDbName(), first.getdBStmt(), params));
		}
		ArchivePackQueue.getInstance().putq(ArchivePackofDBProceBuffData.createInstance(batch));

		ArchiveMonitorMessage message = new ArchiveMonitorMessage();
		message.setPushDataDBAmount(dataList.size());
		message.setPushDataDBSumTime(System.currentTimeMillis() - start);
		ArchiveMonitorMgr.getInstance().putOfDBProcessBuff(message);
	}
}
