/*
 * Stores one call's parameters as three parallel lists, where position i in each list describes
 * the same parameter. addParam appends to all three at once, which keeps their lengths equal, and
 * the getters read by that shared position.
 */
package com.renvador.archive.buffmgr;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * DataDB 的参数: 每个参数一个类型(ProcParamType)、绑定序号(从1开始)和值。
 */
public class DataDBParams implements Serializable {

	private static final long serialVersionUID = 3204914406424370431L;

	/** 参数类型, 见 ProcParamType */
	private ArrayList<Integer> paramFilled = new ArrayList<Integer>();
	private ArrayList<Integer> paramIndex = new ArrayList<Integer>();
	private ArrayList<Object> paramValue = new ArrayList<Object>();

	/**
	 * 添加一个参数
	 * @param type ProcParamType 中的类型
	 * @param index 绑定序号
	 * @param value 值, 类型与 type 对应
	 */
	public void addParam(int type, int index, Object value) {
		paramFilled.add(type);
		paramIndex.add(index);
		paramValue.add(value);
	}

	public ArrayList<Integer> getParamFilled() {
		return paramFilled;
	}

	/**
	 * A position at or past the number of added parameters throws IndexOutOfBoundsException.
	 */
	public int getFilled(int i) {
		return paramFilled.get(i);
	}

	public Integer getIndex(int i) {
		return paramIndex.get(i);
	}

	public Object getValue(int i) {
		return paramValue.get(i);
	}

	@Override
	public String toString() {
		return "DataDBParams [paramFilled=" + paramFilled + ", paramIndex=" + paramIndex
				+ ", paramValue=" + paramValue + "]";
	}
}
