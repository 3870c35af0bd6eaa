/*
 * Turns a JSON text into a DataObj, the JSONObject subclass that subscribers receive.
 */
package com.renvador.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 数据对象: 订阅者收到的 JSON 对象
 */
public class DataObj extends JSONObject {

	private static final long serialVersionUID = 1L;

	public static DataObj formJSONString(String json) {
		DataObj obj = new DataObj();
		// Copies each top-level entry of the parsed object into the new, empty DataObj.
		obj.putAll(JSON.parseObject(json));
		return obj;
	}
}
