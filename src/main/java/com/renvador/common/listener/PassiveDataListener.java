/*
 * A single process-wide receiver: a SvcServer set up with PassiveEventHandler accepts inbound
 * connections, and each unpacked package reaches handle, which passes it to every registered
 * DataHandler in registration order. A start method must run before subscribing, because the
 * makeSubscribe family gives SubscribeMgr the releaseUrl that start records.
 */
package com.renvador.common.listener;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.despatch.subscribe.SubscribeMgr;
import com.renvador.svc.basic.SvcServer;
import com.renvador.svc.rpc.msgpck.MsgPackage;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class PassiveDataListener implements DataListener {
	private static SimpleLogger logger_ = new SimpleLogger(PassiveDataListener.class);
	
	public SvcServer server;
	private String linsterName = "CDICLIENT";
	
	/**
	 * volatile together with the second null check inside the lock means concurrent first calls
	 * create only one instance, and every caller sees it fully built.
	 */
	static volatile PassiveDataListener instance_ = null;
	
	/**
	 * Starting port when start() finds neither environment variable set; changeListenPort moves it
	 * after each failed bind.
	 */
	private int listenPort = 30000;
	private String releaseUrl;
	
	private String channelType = "SIMPLE";
	private String selectorType = "";
	
	/**
	 * Copy-on-write, so handle iterates over a snapshot while handlers are added or cleared
	 * concurrently.
	 */
	List<DataHandler> handlers = new CopyOnWriteArrayList<>();
	
	private PassiveDataListener(){
	}
	
	public static  PassiveDataListener getInstance(){
		if(instance_ == null){
			synchronized (PassiveDataListener.class) {
				if(instance_ == null){
					instance_ = new PassiveDataListener();
				}
			}
		}
		return instance_;
	}
	
	/**
	 * Order of choice: CDI_LISTENER_URL is used as given. Otherwise CDI_LISTENER_PORT fixes the
	 * port and a bind failure is rethrown. If neither is set, binding starts at listenPort and
	 * moves to another port after each failure until one succeeds. A non-numeric port makes
	 * parseInt throw NumberFormatException.
	 */
	public void start() throws Exception{
		server = new SvcServer();
		server.setHandler_class(PassiveEventHandler.class);
		String listenURL = System.getenv("CDI_LISTENER_URL");
		if(listenURL == null){
			boolean pointed = false;
			String listenPort = System.getenv("CDI_LISTENER_PORT");
			if(listenPort != null){
				this.listenPort = Integer.parseInt(listenPort);
				pointed = true;
			}
			while(true){
				try {
					logger_.logError("通过端口[{}],建立监听",this.getListenPort());
					this.server.start(this.getListenPort(), Integer.MAX_VALUE);
				} catch (Exception e) {
					logger_.logError("无法通过端口[{}],建立监听，使用其它端口",this.getListenPort());
					if(pointed){
						throw e;
					}else{
						this.changeListenPort();
						continue;
					}
				} 
				// releaseUrl is read from the server after a successful bind, so it names the port
				// actually in use.
				this.setReleaseUrl(server.getServiceUrl());
				return;
			}
		}else{
			System.out.println("URL:"+listenURL);
			this.setReleaseUrl(listenURL);
			
			this.server.start(listenURL);
		}
	}
	
	public void start(String url) throws Exception{
		server = new SvcServer();
		server.setHandler_class(PassiveEventHandler.class);
		this.setReleaseUrl(url);
		this.server.start(url);
	}
	
	/**
	 * Uses a fixed port with no fallback, so a bind failure propagates to the caller.
	 */
	public void start(int port) throws Exception{
		server = new SvcServer();
		server.setHandler_class(PassiveEventHandler.class);
		logger_.logInfo("通过端口[{}],建立监听",port);
		this.server.start(port, Integer.MAX_VALUE);
		this.setReleaseUrl(server.getServiceUrl());
	}
	
	/**
	 * Before any start, stop does nothing and isActive returns false.
	 */
	public void stop(){
		if(server != null){
			this.server.stop();
		}
	}
	
	public boolean isActive(){
		if(server != null){
			return this.server.isActive();
		}else{
			return false;
		}
	}
		
	@Override
	public void addHandler(DataHandler handler){
		logger_.logInfo("添加数据处理器 [{}]",handler);
		// contains compares with equals, so registering the same handler twice keeps only one
		// copy.
		if(this.handlers.contains(handler)){
			logger_.logInfo("数据处理器 [{}] ，已经添加到队列中，不重复添加",handler);
		}else{
			this.handlers.add(handler);
		}
	}
	
	/**
	 * Empties only the local handler list; subscriptions already made through SubscribeMgr are
	 * left as they are.
	 */
	public void clearHandler(){
		this.handlers.clear();
	}
	
	/**
	 * Adds a random 0–99 and subtracts 50000 once the port passes 60000. Example: 59980 plus 50 is
	 * 60030, which becomes 10030.
	 */
	private void changeListenPort(){
		listenPort += new Random().nextInt(100);
		if(listenPort > 60000){
			listenPort -= 50000;
		}
	}
	
	/**
	 * Handlers run in order; an exception from one skips the rest and propagates to the caller,
	 * PassiveEventHandler.
	 */
	@Override
	public void handle(MsgPackage data){
		for(DataHandler handler :handlers){
			handler.handle(data);
		}
	}
	
	public static void main(String[] args) {
		String releaseUrl = PassiveDataListener.getInstance().getReleaseUrl();
		System.out.println("releaseUrl:"+releaseUrl);
	}
			
	/**
	 * If subscribing throws, the handler is not registered.
	 */
	public void makeSubscribe(String dataTag, DataHandler handler) throws Exception{
		makeSubscribe(dataTag);
		this.addHandler(handler);
	}
	
	/**
	 * Uses this listener's name as the channel id, plus the instance's channelType and
	 * selectorType ("SIMPLE" and "" unless changed); the four-argument overloads take these from
	 * the caller instead. Failures are logged and rethrown.
	 */
	public void makeSubscribe(String dataTag) throws Exception{
		try {
			SubscribeMgr.getInstance().subscribeOfEphemeral(dataTag, this.getLinsterName(), this.getReleaseUrl(),channelType,selectorType);
		} catch (Exception e) {
			logger_.logError("订阅数据异常 {}", e);
			throw e;
		}
	}
	
	public void makeSubscribePersistent(String dataTag) throws Exception{
		try {
			SubscribeMgr.getInstance().subscribeOfPersistent(dataTag,this.getLinsterName(),this.getReleaseUrl(),channelType,selectorType);
		} catch (Exception e) {
			logger_.logError("订阅数据异常 {}", e);
			throw e;
		}
	}
	
	public void makeSubscribe(String channelId, String dataTag, String channleType,String selectorType) throws Exception{
		try {
			SubscribeMgr.getInstance().subscribeOfEphemeral(dataTag, channelId,this.getReleaseUrl(),channleType,selectorType);
		} catch (Exception e) {
			logger_.logError("订阅数据异常 {}", e);
			throw e;
		}
	}
	
	public void makeSubscribePersistent(String channelId, String dataTag, String channleType,String selectorType) throws Exception{
		try {
			SubscribeMgr.getInstance().subscribeOfPersistent(dataTag, channelId, this.getReleaseUrl(),channleType,selectorType);
		} catch (Exception e) {
			logger_.logError("订阅数据异常 {}", e);
			throw e;
		}
	}
	
	public void makeSubscribe(String channelId, String dataTag, String channleType,String selectorType,DataHandler handler) throws Exception{
		makeSubscribe(channelId, dataTag, channleType, selectorType);
		this.addHandler(handler);
	}
	
	public void makeSubscribePersistent(String channelId, String dataTag, String channleType,String selectorType,DataHandler handler) throws Exception{
		makeSubscribePersistent(channelId,dataTag,channleType,selectorType);
		this.addHandler(handler);
	}

	public int getListenPort() {
		return listenPort;
	}
	
	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}
	
	public String getReleaseUrl() {
		return releaseUrl;
	}
	
	public void setReleaseUrl(String releaseUrl) {
		this.releaseUrl = releaseUrl;
	}

	public String getLinsterName() {
		return linsterName;
	}

	public void setLinsterName(String linsterName) {
		this.linsterName = linsterName;
	}

	public String getChannelType() {
		return channelType;
	}

	public void setChannelType(String channelType) {
		this.channelType = channelType;
	}

	public String getSelectorType() {
		return selectorType;
	}

	public void setSelectorType(String selectorType) {
		this.selectorType = selectorType;
	}
}
