/*
 * Base for a transport-specific server that carries its handler class, URL, name and a
 * DataflowStats record. setUrl and setName copy their values into that record. register gives the
 * record a name before handing it to DataflowStatsMgr.
 */
package com.renvador.svc.basic;

import com.renvador.svc.basic.stats.DataflowStats;
import com.renvador.svc.basic.stats.DataflowStatsMgr;

import java.util.Random;

public  abstract class SvcServerImpl{

	public   Class<? extends SvcEventHandler> handler_class_;
	
	/**
	 * 链接的描述串，如：MINA#10.1.1.1:9999
	 */
	private String url_ ;
	
	private String name_;
	
	/**
	 * The url and name setters keep this record in step with url_ and name_.
	 */
	public DataflowStats statistics = new DataflowStats();
	public abstract void start(String url) throws Exception;

	public abstract void start(int port, int timeout) throws Exception;

	public abstract String generateConnectUrl() throws Exception;

	public abstract boolean isActive() throws Exception;

	public abstract void stop();

	public void registerHandler(Class<? extends SvcEventHandler> handler_class) {
		this.handler_class_ = handler_class;
	}

	/**
	 * @return the url
	 */
	public String getUrl() {
		return url_;
	}

	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.url_ = url;
		this.statistics.setUrl(url);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name_;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.statistics.setName(name);
		this.name_ = name;
	}
	
	public void register(){
		// The name falls back to generateConnectUrl, then to NOTSET_ plus a random 0 to 99 if that
		// throws, e.g. NOTSET_42.
		if(this.name_ == null){
			try {
				this.setName(this.generateConnectUrl());
			} catch (Exception e) {
				this.setName("NOTSET_"+new Random().nextInt(100));
			}
		}
		DataflowStatsMgr.getInstance().register(statistics);
	}
}
