package com.renvador.common.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One parsed element: attributes, trimmed text and children grouped by name in document order.
 * Names are upper-cased both when stored and when looked up, so lookups ignore case.
 */
public class XmlCfgResult {
	
	private HashMap<String, String> attrValMap_ = null;

	private String elmtVal_;

	private LinkedHashMap<String, List<XmlCfgResult>> elmtListMap_ = null;

	/** 属性映射 */
	private final HashMap<String, String> attrValMap() {
		// Maps are created only on first write; readers test the raw fields and return null
		// instead of creating them.
		if (attrValMap_ == null) {
			attrValMap_ = new HashMap<String, String>();
		}// End of if
		return attrValMap_;
	}// End of attrValMap

	/** 子元素总映射 */
	private final LinkedHashMap<String, List<XmlCfgResult>> elmtListMap() {
		if (elmtListMap_ == null) {
			elmtListMap_ = new LinkedHashMap<String, List<XmlCfgResult>>();
		}// End of if
		return elmtListMap_;
	}// End of elmtListMap

	/** 子元素数组映射 */
	private final List<XmlCfgResult> elmtList(String elmtName) {
		List<XmlCfgResult> elmtList = elmtListMap().get(elmtName);
		if (elmtList == null) {
			elmtList = new ArrayList<XmlCfgResult>();
			// elmtListMap() above has already created elmtListMap_, so the field is non-null here.
			elmtListMap_.put(elmtName, elmtList);
		}// End of if
		return elmtList;
	}// End of elmtList

	/** 获得属性 */
	public final String getAttrVal(String attrName) {
		if (attrValMap_ == null) {
			return null;
		}// End of if
		return attrValMap_.get(attrName.toUpperCase());
	}// End getAttrVal

	/** 设置属性 */
	public void setAttrVal(String attrName, String attrVal) {
		attrValMap().put(attrName.toUpperCase(), attrVal);
	}// End of setAttrVal

	/** 设置元素 */
	public void setElmtVal(String elmtVal) {
		elmtVal_ = elmtVal;
	}// End of setElmtVal

	/** 获得元素 */
	public final String getElmtVal() {
		return elmtVal_;
	}// End getElmtVal

	/** 加入子元素 */
	public void addSubElmt(String subElmtName, XmlCfgResult subElmt) {
		elmtList(subElmtName.toUpperCase()).add(subElmt);
	}// End of addSubElmt

	/** 获得第一个子元素值 */
	public final String getSubElmtVal(String subElmtName) {
		// Returns "" both for a missing child and for a child with no text.
		XmlCfgResult subElmt = getSubElmt(subElmtName);
		if (subElmt == null) {
			return "";
		} else {
			return subElmt.getElmtVal();
		}// End of if
	}// End of getSubElmtVal

	/** 获得第一个子元素属性 */
	public final String getSubElmtAttrVal(String subElmtName, String attrName) {
		XmlCfgResult subElmt = getSubElmt(subElmtName);
		if (subElmt == null) {
			// A missing child gives "", but a present child without the attribute gives null.
			return "";
		} else {
			return subElmt.getAttrVal(attrName);
		}// End of if
	}//End of getSubElmtAttrVal

	/** 获得第一个子元素 */
	public final XmlCfgResult getSubElmt(String subElmtName) {
		if (elmtListMap_ == null) {
			return null;
		}// End of if
		List<XmlCfgResult> elmtList = elmtListMap_.get(subElmtName
				.toUpperCase());
		if (elmtList == null || elmtList.isEmpty()) {
			return null;
		}// End of if
		return elmtList.get(0);
	}// End of getSubElmt

	/** 获得第一个子元素 */
	public final XmlCfgResult getSubElmt(String subElmtName, String attrName,
			String attrVal) {
		if (elmtListMap_ == null) {
			return null;
		}// End of if
		List<XmlCfgResult> elmtList = elmtListMap_.get(subElmtName
				.toUpperCase());
		if (elmtList == null) {
			return null;
		}// End of if
		for (int i = 0; i < elmtList.size(); i++) {
			// attrVal must be non-null; it is the receiver of equals, so a child lacking the
			// attribute never matches.
			if (attrVal.equals(elmtList.get(i)
					.getAttrVal(attrName.toUpperCase()))) {
				return elmtList.get(i);
			}// End of if
		}// End of for
		return null;
	}// End of getSubElmt

	/** 获得子元素列表 */
	public final List<XmlCfgResult> getSubElmtList(String subElmtName) {
		if (elmtListMap_ == null) {
			return null;
		}// End of if
		List<XmlCfgResult> elmtList = elmtListMap_.get(subElmtName
				.toUpperCase());
		if (elmtList == null) {
			return null;
		}// End of if
		// Returns the stored list itself, so changes through it alter this element.
		return elmtList;
	}// End of getSubElmtList

	/** 获得子元素列表 */
	public final List<XmlCfgResult> getSubElmtList(String subElmtName,
			String attrName, String attrVal) {
		// Unlike the one-argument form this returns a new list, possibly empty; null only when no
		// child of that name exists.
		subElmtName = subElmtName.toUpperCase();
		attrName = attrName.toUpperCase();
		if (elmtListMap_ == null || elmtListMap_.get(subElmtName) == null) {
			return null;
		}// End of if
		List<XmlCfgResult> elmtList = new ArrayList<XmlCfgResult>();
		for (int i = 0; i < elmtListMap_.get(subElmtName).size(); i++) {
			if (attrVal.equals(elmtListMap_.get(subElmtName).get(i)
					.getAttrVal(attrName))) {
				elmtList.add(elmtListMap_.get(subElmtName).get(i));
			}// End of if
		}// End of for
		return elmtList;
	}// End of getSubElmtList
}// End of XmlCfgResult
