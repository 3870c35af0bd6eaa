/*
 * Loads an INI-like file of parser sections into a map from section name to ParseConfig, which
 * getConfig reads. loadConfig fills a new local map line by line and puts it in the field only
 * after the whole file is read, so any error keeps the previous map and returns false. As a
 * ConfigFileLoader it can be reloaded by ConfigMoniter when the file's timestamp changes.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ParseConfigCatalog extends ConfigFileLoader{
	
	private static SimpleLogger  logger_ = new  SimpleLogger(ParseConfigCatalog.class);
	
	Map<String,ParseConfig>  parseConfigMap = new HashMap<String, ParseConfig>() ;
	

	public ParseConfig getConfig(String name) {
		return parseConfigMap.get(name);
	}
	
	
	public boolean loadConfig(){		
		// This local map hides the field of the same name. The field is replaced only after the
		// file has been read without error.
		Map<String,ParseConfig>  parseConfigMap = new HashMap<String, ParseConfig>() ;
		// Records the file's current timestamp in lastChange, so the next isChange poll does not
		// trigger a second reload for the same edit.
		isChange();
		ParseConfig cfg = null;
		BufferedReader br = null;
		String line = null;
		String cfg_name = "";
		try{
			br = new BufferedReader(new FileReader(getConfigFile()));
			
			while( (line = br.readLine()) !=  null){
				line = line.trim();
				if(line.startsWith("#")){
					continue;
				}
				
				
				// A header such as [NAME] starts a new ParseConfig, and a repeated name replaces
				// the earlier section. The header line still goes on to the "=" check below.
				if(line.startsWith("[")){
					cfg_name = line.replaceAll("\\[","").replaceAll("\\]","").trim();
					
					cfg = new ParseConfig(cfg_name);
					
					parseConfigMap.put(cfg_name, cfg);
				}
				
				if(line.contains("=")){
					// split("=") on "A=B=C" gives 3 parts, and the line is skipped with an error.
					// "A=" gives 1 part, since the trailing empty part is dropped, and is skipped
					// too.
					String [] split =  line.split("=");
					if(split.length != 2){
						logger_.logError("Config Error line: {}",line);
						continue;
					}
					// A key=value line before any header leaves cfg null and throws. The catch
					// turns that into a false return, and the old map is kept.
					cfg.addCfg(split[0].trim(), split[1].trim());
				}
			}
			
		}catch(Exception e){
			logger_.logError("PARSER CONFIG FILE ERROR {} {}", getConfigFile(),e);
			logger_.logError(e);
			return false;
		}finally{
			try {
				if(br != null)
					br.close();
			} catch (IOException e) {
				
			}
		}
		this.parseConfigMap = parseConfigMap;
		
		return  true;
	}
	
	
	
	
	
	/**
	 * Runs one load of a path relative to the working directory and prints a marker line.
	 */
	public static void main(String [] args){
		ParseConfigCatalog catalog = new ParseConfigCatalog();
		catalog.setConfigFile("conf/HuluParesrConfig.ini");
		catalog.loadConfig();

		
		System.out.println("NND");
		
	}

}
