/*
 * Collects the entries directly inside a directory whose names end with any of the given suffixes.
 * The absolute paths and URI strings are stored in two lists that share the same index.
 */
package com.renvador.common.dynamiclib.dyncLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * 获取指定目录下所有以给定后缀结尾的文件的路径及URL.
 * 
 */
class JarFileReader  {

	List<String> jarList = new ArrayList<String>();
	List<String> filesURL = new ArrayList<String>();

    public JarFileReader(String jarFilePath, String[] suffixes) {
        File dir = new File(jarFilePath);  

        // listFiles returns null when the path is not a readable directory, and the loop then
        // throws NullPointerException.
        File[] listed = dir.listFiles();  
        for (File file : listed) {  
        	// A name that matches two suffixes is added twice, for example "a.jar" with suffixes
        	// ".jar" and "jar".
        	for (String suffix : suffixes) {  
        		if (file.getName().endsWith(suffix)) {  
        			jarList.add(file.getAbsolutePath());
        			filesURL.add(file.toURI().toString() ) ;
        		}  
        	}  
        }  
    }  
    
	public List<String> getFiles(){  
		return this.jarList  ;
		
	}

	public List<String> getFilesURL(){  
		return this.filesURL  ;
		
	}
    
}
