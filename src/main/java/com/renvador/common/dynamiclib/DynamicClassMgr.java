/*
 * Registry of dynamically loaded classes, shared by the dynamic class loaders through getInstance.
 * The loaders call isLoaded with a path under GDCP_DYNC_LIB before loading a jar. registerLib
 * records a jar's classes and enters each one by name through registerClass, so getClass can later
 * resolve them.
 */
package com.renvador.common.dynamiclib;

import com.renvador.common.logger.SimpleLogger;

import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;

public class   DynamicClassMgr {

	
	SimpleLogger logger = new SimpleLogger(this.getClass());
	
	/**
	 * classmap and loadermap are both keyed by class name and are kept in step by registerClass
	 * and unregisterClass. libmap maps a jar path to the names of the classes it supplied.
	 */
	HashMap<String, Class<?>> classmap =new HashMap<String, Class<?>>();
	HashMap<String,String[]> libmap = new HashMap<String, String[]>(); 
	HashMap<String,URLClassLoader> loadermap = new HashMap<String, URLClassLoader>();
	
	private static volatile DynamicClassMgr instance_ =null;
	
	private DynamicClassMgr(){
	}
	
	// 判断一个JAR包是否已经加载
	public boolean isLoaded(String jarname){
		
		// A jar counts as loaded once registerLib has stored its path, even if some of its classes
		// were later overridden.
		if ( libmap.containsKey(jarname) ){
			return true ;
		}
		return false ;
	}
	
	public static DynamicClassMgr getInstance() 
    {  
        if (instance_ == null)   
        {  
            synchronized (DynamicClassMgr.class)   
	        {  
	            if (instance_ == null)   
            	{  
            		instance_ = new DynamicClassMgr() ;  
            	}  
	        }  
        }  
        return instance_;  
    }  
	
	public void init(){
	}
	
	// 注册一个从JAR中加载的类库
	public void registerLib(String libpath, List<Class<?>> clazzs,URLClassLoader loader ){
		// This array is sized from the list, so an empty jar still records an empty entry and
		// counts as loaded.
		String[] classname = new String[clazzs.size()] ;
				
		for (int i  =0 ; i < clazzs.size(); i++){
			Class<?> clazz = clazzs.get(i);
			classname[i] = clazz.getName() ;
			registerClass(clazz.getName(),clazz,loader);
		}
		libmap.put(libpath, classname) ;
	}
	
	// 注册一个加载的类，覆盖之前同名的注册
	public void registerClass (String className ,Class<?> clazz,URLClassLoader loader ){
		
		// When jars A and B both hold class x.Y and B registers second, lookups return B's class
		// and loader, but x.Y is still listed under A in libmap.
		unregisterClass( className) ;
		classmap.put(className, clazz);
		loadermap.put(className, loader);
		
	}   
	
	// 删除一个已经注册的类及其类加载器
	public void unregisterClass(String className){
		if ( classmap.containsKey(className) ){
			logger.logInfo("反注册  CLASS {}",className);
			classmap.remove(className);
		}
		
		if ( loadermap.containsKey(className) ){
			loadermap.remove(className) ;
		}
		
	}   
	
	// 获取一个已经注册的类文件
	public Class<?> getClass(String className){
		if ( classmap.containsKey(className)){
			return classmap.get(className);
		}else{
			logger.logError("Dynamic Class not found {} ", className);
		}
		// A missing class is logged as an error and returned as null, not thrown.
		return null ;		
	}
	
	
	// DO NOT USE ! 
	// 重新加载所有已注册的JAR包，使JAR包内新加入的类也可用
	// DO NOT USE ! 
	public void refreshLib(){
		// A new GdcpClassLoader and its fresh parent loader are used for each registered jar path.
		GdcpClassLoader loader = new GdcpClassLoader();
		for (String jar: libmap.keySet()){
			loader.loadJarFile(jar);
		}
	}
	
}
