/*
 * Mutable box through which XmlCfgHandler hands back the parsed root node.
 */
package com.renvador.common.config;

public class XmlCfgResultHolder {
	
	public XmlCfgResult result_ = null;
	
}
