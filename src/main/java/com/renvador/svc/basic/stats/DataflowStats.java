/*
 * Tracks bytes in and out of one named endpoint as running atomic totals and turns them into
 * per-interval snapshots. Each makdSnap call stores the time span and byte deltas since the
 * previous call in a 30-slot circular queue. getSnaps drains that queue, so each snapshot is
 * returned once.
 */
package com.renvador.svc.basic.stats;

import com.renvador.common.util.CircularQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 统计数据流量信息，保留最近30个流量快照
 *
 */
public class DataflowStats {
	private String name;
	private String url;
	
	private AtomicLong inflowtotal=new AtomicLong(0);
	private AtomicLong outflowtotal=new AtomicLong(0);
	
	/**
	 * Set at construction, so the first snapshot spans from creation to the first makdSnap call.
	 */
	private long lastSnapTime =System.currentTimeMillis();
	private long lastInflow;
	private long lastOutflow;
	
	CircularQueue<DataflowSnap> snapQueue=new CircularQueue<DataflowSnap>(30);
	
	/**
	 * 生成流量快照
	 */
	public void makdSnap(){
		long stime=lastSnapTime;
		long etime=System.currentTimeMillis();
		lastSnapTime=etime;
		long inflowCurr=inflowtotal.get();
		long outflowCurr=outflowtotal.get();
		
		// Example: a total of 1500 now against 1000 at the last snapshot gives 500; lastInflow
		// starts at 0, so the first snapshot holds the whole total.
		long inflow = inflowCurr-lastInflow;
		long outflow = outflowCurr-lastOutflow;
		lastInflow = inflowCurr;
		lastOutflow = outflowCurr;
		
		snapQueue.enqueue(new DataflowSnap(stime,etime,inflow,outflow));
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public AtomicLong getInflowtotal() {
		return inflowtotal;
	}
	public void setInflowtotal(AtomicLong inflowtotal) {
		this.inflowtotal = inflowtotal;
	}
	public AtomicLong getOutflowtotal() {
		return outflowtotal;
	}
	public void setOutflowtotal(AtomicLong outflowtotal) {
		this.outflowtotal = outflowtotal;
	}
	/**
	 * 累计流入
	 * @param size
	 */
	public void addInflow(int size) {
		inflowtotal.addAndGet(size);
	}
	/**
	 * 累计流出
	 * @param size
	 */
	public void addOutflow(int size) {
		outflowtotal.addAndGet(size);
	}
	
	public List<DataflowSnap> getSnaps(){
		List<DataflowSnap> snaps=new ArrayList<DataflowSnap>();
		
		while(!snapQueue.isEmpty()){
			try {
				DataflowSnap snap = snapQueue.dequeue();
				snaps.add(snap);
			} catch (Exception e) {
				// Any dequeue exception stops the draining and returns what was collected so far.
				break;
			}
		}
		
		return snaps;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
