/*
 * The inflow and outflow counted between start and end; all four values are set by the constructor
 * and only read afterwards.
 */
package com.renvador.svc.basic.stats;

/**
 * 一个时间段内的流量快照
 */
public class DataflowSnap {
	private long start;
	private long end;
	private long inflow;
	private long outflow;

	public DataflowSnap(long start, long end, long inflow, long outflow) {
		this.start = start;
		this.end = end;
		this.inflow = inflow;
		this.outflow = outflow;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public long getInflow() {
		return inflow;
	}

	public long getOutflow() {
		return outflow;
	}
}
