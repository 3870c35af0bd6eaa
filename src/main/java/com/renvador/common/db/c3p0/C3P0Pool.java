/*
 * Keeps one c3p0 ComboPooledDataSource per database name, built from the DBConfig entries. Callers
 * obtain the singleton, call one of the init methods to create pools, then borrow connections by
 * name through getConnection. destroy tears the pools down.
 */
package com.renvador.common.db.c3p0;

import com.renvador.common.db.DBConfig;
import com.renvador.common.db.DBInfo;
import com.renvador.common.logger.SimpleLogger;
import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.c3p0.DataSources;

import java.beans.PropertyVetoException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

public class C3P0Pool {

	SimpleLogger logger_ = new  SimpleLogger( this.getClass());
	
	/**
	 * volatile makes a fully constructed instance visible to threads that skip the synchronized
	 * block in getInstance.
	 */
	private static volatile C3P0Pool instance_ = null;
	
	/**
	 * Keyed by DBInfo.getName(), the same name callers later pass to getConnection and destroy.
	 */
	private HashMap<String,ComboPooledDataSource> poolmap =  new HashMap<String,ComboPooledDataSource>() ;
	private C3P0Pool(){
	}
	
	public static C3P0Pool getInstance() 
    {  
        if (instance_ == null)   
        {  
            synchronized (C3P0Pool.class)   
	        {  
	            // Checked again inside the lock because another thread may have created the
	            // instance after the first check.
	            if (instance_ == null)   
            	{  
            		instance_ = new C3P0Pool() ;  
            	}  
	        }  
        }  
        return instance_;  
    }  	
	
	
	public void init() throws PropertyVetoException {
		// Creates a pool for every configured database. Entries that share a name leave only the
		// last pool in the map.
		for ( DBInfo info: DBConfig.getInstance().getAllConfig()){
			init(info);
		}
	}

	public void init(String dbname) throws PropertyVetoException {
		DBInfo info = DBConfig.getInstance().getConfig(dbname);
		init(info);
	}

	
	/**
	 * Only the driver, URL and credentials are set, so pool sizing keeps the c3p0 defaults.
	 * Calling this again with the same name replaces the map entry and closes the earlier data
	 * source.
	 */
	public void init(DBInfo info) throws PropertyVetoException{
		
		ComboPooledDataSource cpds = new ComboPooledDataSource();
		cpds.setDriverClass( info.getDriver());
		cpds.setJdbcUrl(info.getUrl());
		cpds.setUser(info.getUserid());
		cpds.setPassword(info.getPassword());
		// put returns the data source previously stored under this name, or null the first time.
		ComboPooledDataSource old = poolmap.put(info.getName(), cpds);
		if (old != null) {
			old.close();
		}
		logger_.logInfo("CREATE  {} POOL SUCCESS, URL:{} ", info.getName(), info.getUrl());		
	}
	
	public void destroy() throws SQLException{
		// The map entries are not removed, so the names stay registered.
		for (ComboPooledDataSource cpds : poolmap.values()){
			DataSources.destroy( cpds );
		}
	}
	
	public void destroy(String datasource) throws SQLException { 
		DataSources.destroy(poolmap.get(datasource));
	}
	
	public Connection getConnection(String datasource) throws SQLException{
		// An unknown name fails with a logged SQLException instead of a NullPointerException from
		// the map lookup.
		if ( !poolmap.containsKey(datasource) ){
			logger_.logError("NO DATASOURCE NAMED {}", datasource);
			throw new SQLException("NO DATASOURCE NAMED " + datasource);
		}
		return poolmap.get(datasource).getConnection();
	}
}
