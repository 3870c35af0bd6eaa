/*
 * Runs JarLoader once on a fixed local directory, with the system class loader as parent and the
 * false flag that loadDir uses for class directories.
 */
package com.renvador.common.dynamiclib.dyncLoader.demo;

import com.renvador.common.dynamiclib.dyncLoader.JarLoader;

import java.net.URLClassLoader;

public class DyncLoaderDemo {

    public static void main(String[] args) {
        String path ="C:\\Users\\demo\\Documents\\Workplace\\2.code\\GDCP-LIB\\commlib" ;
        JarLoader loader = new  JarLoader(( URLClassLoader ) ClassLoader.getSystemClassLoader() , path, false );  
        
        loader.loadClass();  
    }  
}
