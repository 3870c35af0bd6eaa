/*
 * Builds an XmlCfgResult tree from SAX events. Each element start pushes a node carrying its
 * attributes. Each element end pops that node, stores its trimmed text and attaches it to the
 * parent under the element's local name. When the stack empties, the popped node is the root and
 * goes into the shared holder. The stack and the buffer carry state from event to event, so one
 * handler serves one parse.
 */
package com.renvador.common.config;

import java.io.CharArrayWriter;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlCfgHandler extends DefaultHandler {
	
	private CharArrayWriter arrayWriter_;
	
	private XmlCfgResultHolder xmlCfgResultHolder_;
	
	private Stack<XmlCfgResult> elmtStack_ = new Stack<XmlCfgResult>();

	/** 构造函数 */
	public XmlCfgHandler(XmlCfgResultHolder xmlCfgResultHolder) {
		super();
		xmlCfgResultHolder_ = xmlCfgResultHolder;
		arrayWriter_ = new CharArrayWriter();
	}// End of Constructor

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException {
		XmlCfgResult cfgResult = new XmlCfgResult();
		elmtStack_.push(cfgResult);
		for (int i = 0; i < attr.getLength(); i++) {
			cfgResult.setAttrVal(attr.getLocalName(i), attr.getValue(i));
		}// End of for
		// Clearing here drops any text seen before a child starts: for <a>x<b>y</b>z</a>, node b
		// gets y and node a gets only z.
		arrayWriter_.reset();
	}// End of startElement

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		XmlCfgResult cfgResult = elmtStack_.pop();
		cfgResult.setElmtVal(arrayWriter_.toString().trim());
		arrayWriter_.reset();
		if (elmtStack_.empty()) {
			xmlCfgResultHolder_.result_ = cfgResult;
		} else {
			elmtStack_.peek().addSubElmt(localName, cfgResult);
		}// End of if
	}// End of endElement

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		arrayWriter_.write(ch, start, length);
	}
}// End of XmlCfgHandler
