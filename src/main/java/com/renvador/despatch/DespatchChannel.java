package com.renvador.despatch;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This is an abstract channel. All the channels implemented must extends this<br>
 * class
 * 
 * 定义发送通道接口 <br>
 */
public abstract class DespatchChannel {
	// channel id
	private String channel_id_;
	// channel type
	private String channel_type;
	// message type filter
	private List<Integer> filter_ = new Vector<Integer>();
	/**
	 * channel_state starts as STATE_NORMAL, and setNormal and setError switch it between these two
	 * values.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_ERROR = 1;
	// a normal state is default. 
	public int  channel_state = STATE_NORMAL;
	
	public void setNormal(){
		channel_state = STATE_NORMAL;
	}
	
	public void setError(){
		channel_state = STATE_ERROR;
	}
	
	/*
	 * send message to the channel.
	 */
	public abstract void send(DespatchMsg msg) throws Exception;
	
	/*
	 * add an url to channel. 
	 * @param url of the channel to be added
	 */
	public abstract void addClientURL(String url) throws Exception;
	
	/*
	 * is the channel alive?
	 * @return if the channel is alive, and return true otherwise return false
	 */
	public abstract boolean isActive() throws Exception ;
	
	/*
	 * check whether the channel is active
	 */
	public abstract void activeCheck() throws Exception ;
	
	/**
	 * An empty filter accepts every message type. Otherwise only types present in the filter list
	 * pass.
	 */
	public  boolean doFilter(int type){
		if(filter_.isEmpty())
			return true;
		else{
			Iterator<Integer> iterator = filter_.iterator();
			while(iterator.hasNext()){
				int filter = iterator.next();
				if(type == filter)
					return true;
			}
		}
		return false;
	}
	
	public String getChannel_id() {
		return channel_id_;
	}

	public void setChannel_id(String channel_id) {
		this.channel_id_ = channel_id;
	}

	public void clearFilter(){
		filter_.clear();
	}
	
	public void removeFilter(String filter){
		if(filter_.contains(Integer.valueOf(filter)))
			filter_.remove(Integer.valueOf(filter));
	}
	
	/**
	 * A type is added only if absent, so repeated calls keep one entry per type.
	 */
	public void setFilter(int filter){
		if(! filter_.contains(filter))
			filter_.add(filter);
	}

	public List<Integer> getFilter_() {
		return filter_;
	}

	/**
	 * Replaces the list reference outright, so doFilter and setFilter then read and change the
	 * caller's own list.
	 */
	public void setFilter_(List<Integer> filter_) {
		this.filter_ = filter_;
	}
	
	
	public String getChannel_type() {
		return channel_type;
	}

	public void setChannel_type(String channel_type) {
		this.channel_type = channel_type;
	}
}
