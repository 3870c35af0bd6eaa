/*
 * Parses an XML configuration file into an XmlCfgResult tree. It runs a Xerces SAX reader with an
 * XmlCfgHandler, which writes the root into the caller's holder. instance() lazily creates one
 * shared parser, and parseXmlCfg keeps no per-call state in it.
 */
package com.renvador.common.config;

import com.renvador.common.logger.SimpleLogger;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class XmlCfgParser {
	
	private static XmlCfgParser instance_ = null;

	private SimpleLogger logger_;

	/** 构造函数 */
	private XmlCfgParser() {
		logger_ = new SimpleLogger(getClass());
	}// End of Constructor

	/** 实例 */
	public static XmlCfgParser instance() {
		if (instance_ == null) {
			instance_ = new XmlCfgParser();
		}// End of if
		return instance_;
	}// End of instance

	/**
	 * 解析参数文件
	 * 
	 * @param xmlCfgFile
	 *            XML参数文件
	 * @param xmlCfgResultHolder
	 *            解析结果
	 * @return 0表示成功，非0表示失败。
	 */
	public int parseXmlCfg(String xmlCfgFile,
			XmlCfgResultHolder xmlCfgResultHolder) {
		FileReader fReader = null;
		try {
			// Needs the Xerces parser class on the classpath; if it is missing, createXMLReader
			// throws SAXException and the method returns -1.
			XMLReader xmlReader = XMLReaderFactory
					.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// 禁止加载外部实体
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			xmlReader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);

			XmlCfgHandler saxHandler = new XmlCfgHandler(xmlCfgResultHolder);
			xmlReader.setContentHandler(saxHandler);

			// A character stream is parsed as given, so the file is decoded with the platform
			// default charset rather than the encoding declared in the XML header.
			fReader = new FileReader(xmlCfgFile);

			InputSource input = new InputSource(fReader);
			xmlReader.parse(input);
			return 0;
		} catch (SAXException e) {
			logger_.logError(e);
		} catch (FileNotFoundException e) {
			logger_.logError(e);
		} catch (IOException e) {
			logger_.logError(e);
		} finally {
			try {
				if (fReader != null)
					fReader.close();
			} catch (IOException e) {
			}
		}// End of try-catch
		// Reached only after a caught failure; the holder then keeps whatever the handler had set,
		// possibly nothing.
		return -1;
	}// End of parseXmlCfg
}// End of XmlCfgParser
