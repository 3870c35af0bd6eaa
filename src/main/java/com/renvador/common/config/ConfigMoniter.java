/*
 * Singleton that holds ConfigFileLoader objects keyed by config file path. On creation it
 * schedules check through TimeScheduler, with a 60-second delay and then every 60 seconds. check
 * asks each loader whether its file changed, calls loadConfig when it did, and logs whether the
 * reload succeeded. register and check are synchronized on the instance, so no loader is added
 * while a scan runs.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.common.util.TimeScheduler;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ConfigMoniter {
	
	public final static SimpleLogger  logger_ =   new SimpleLogger(ConfigMoniter.class);
	
	
	
    public HashMap<String, ConfigFileLoader> fileLoader = new HashMap<String, ConfigFileLoader>();
    
    private static volatile ConfigMoniter instance_ = null;
    
    private ConfigMoniter(){
    }
    
    public static ConfigMoniter getInstance() {
        if (instance_ == null) { 
            synchronized(ConfigMoniter.class) {
                if (instance_ == null) {
                	instance_ = new ConfigMoniter();
                	// The task is submitted inside the double-checked block, under the class lock,
                	// so it is registered only for the one instance that gets created.
                	instance_.commitScheduleTask();
                }
            }
        }

        return instance_;
    }
    
    public synchronized void register(ConfigFileLoader loader){
    	
    	
    	// The key is the loader's config file path, so a second loader for the same path replaces
    	// the first.
    	fileLoader.put(loader.getConfigFile(), loader);
    }
    
    public synchronized void check(){
    	
    	for(String path : fileLoader.keySet()){
    		ConfigFileLoader   loader = fileLoader.get(path);
    		
    		if(loader.isChange()){
    			if(loader.loadConfig()){
    				logger_.logInfo("重新加载配置文件 [{}]，成功",path);
    			}else{
    				logger_.logInfo("重新加载配置文件 [{}]，失败",path);
    			}
    		}
    	}
    	
    }
    
    
    public void commitScheduleTask(){
    	logger_.logInfo("提交配置文件变更检测定时任务");
    	
    	TimeScheduler.instance().registerScheduledTask(
    			 new Runnable(){
			 									public void run(){
			 										logger_.logInfo("检测配置文件变更");
			 										try{
			 											check();
			 										}catch(Exception e){
			 											logger_.logError("配置文件检测异常 {} ", e);
			 											logger_.logError(e);
			 										}
			 									}
			 							}, 60, 60, TimeUnit.SECONDS);
    }

}
