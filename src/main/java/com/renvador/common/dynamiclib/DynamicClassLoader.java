package com.renvador.common.dynamiclib;

import com.renvador.common.dynamiclib.dyncCompiler.DynamicCompileEngine;
import com.renvador.common.dynamiclib.dyncLoader.JarLoader;
import com.renvador.common.logger.SimpleLogger;

import java.io.File;
import java.net.URLClassLoader;

/*
 * 用于动态加载类文件
 * 
 * 1、加载JAR文件
 * 2、加载CLASS文件
 * 3、加载java文件，并编译成类后加载  
 * 
 */
public class DynamicClassLoader {
	SimpleLogger logger_ = new SimpleLogger(this.getClass() ) ;
	
	private static volatile DynamicClassLoader instance_ =null;
	/**
	 * Parent of the loaders of dynamic jars: the loader of this class, so that handlers see the
	 * framework's classes (the system class loader is no URLClassLoader since Java 9).
	 */
	private URLClassLoader classloader = new URLClassLoader(new java.net.URL[0], DynamicClassLoader.class.getClassLoader());
	/**
	 * If GDCP_DYNC_LIB is unset, this is null, and string concatenation builds paths starting with
	 * "null".
	 */
	String dyncLibPath = System.getenv("GDCP_DYNC_LIB");;
	private DynamicClassLoader(){
		
		
	}
	public static DynamicClassLoader getInstance() 
    {  
        if (instance_ == null)   
        {  
            synchronized (DynamicClassLoader.class)   
	        {  
	            if (instance_ == null)   
            	{  
            		instance_ = new DynamicClassLoader() ;  
            	}  
	        }  
        }  
        return instance_;  
    }  
	
	// 加载环境变量指定的库下的JAR文件，多个JAR以逗号分隔
	public int loadJar(String jarpaths) {
		int ret =0;
		
		// Names are relative to dyncLibPath. The result is that of the last jar actually
		// attempted. For example, "a.jar,b.jar" where a loads and b fails returns 0. The result is
		// also 0 when every jar is skipped.
		String[] jars = jarpaths.split(",");
		for (String jarpath : jars)
		{	
			String fullpath = this.dyncLibPath + File.separator + jarpath ;
			if (DynamicClassMgr.getInstance().isLoaded(fullpath))
			{
				continue ;
			}else{
				ret =loadJarFile(fullpath);
			}
		}
		return ret ;
	}
	
	// 加载指定路径的JAR文件
	public int loadJarFile(String fullpath){
		int ret =0;
		logger_.logInfo("偿试加载 {}", fullpath);
		try{
			JarLoader jarloader = new  JarLoader(this.classloader , fullpath,true );
			jarloader.loadClass();
			ret++;
			logger_.logInfo("加载成功: {}", fullpath);	
		}catch(Exception e){	
			logger_.logInfo("加载失败: {},{}", fullpath,e );	
		}
		return ret ;
	}
	
	// 加载一个CLASS文件
	public boolean loadClass(String classfilepath ){
		return false ;
	}
	
	// 加载一个子目录中的所有CLASS文件
	public boolean loadDir(String dirpath ){
		// Returns false only when an exception is thrown, and the trace goes to stderr rather than
		// the logger.
		try{
			JarLoader jarloader = new  JarLoader( this.classloader , dirpath, false );
			jarloader.loadClass();
			return true ;
		}catch(Exception e){
			
			e.printStackTrace();
		}
		return false;
	}
	
	
	// 编译javacode并加载
	public boolean compileClass(String name,String javacode){		
	    DynamicCompileEngine de = DynamicCompileEngine.getInstance();
	    try {
			// Only these two checked exceptions become false. Unchecked exceptions reach the
			// caller.
			de.javaCodeToMem(name, javacode ) ;   
			return true ; 
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	//编译一个源文件并加载
	public boolean compileFile(String filepath){
		
		/* java compiler
	    javac -cp classpath -s sourcepath -d outputdir java source files
	   	-cp [--class-path] [class search path of directories and zip/jar files] 
	   	-s [--source-path] [source search path of directories and zip/jar files] 
	   	-d [--directory] [output directory] */
		return false;
	}

	

}
