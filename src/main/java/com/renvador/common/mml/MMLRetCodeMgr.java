/*
 * Maps MML return codes to the descriptions printed after RETDESC in failure reports. The codes
 * are grouped: 0 and 1 for overall success or failure, 11 to 15 for command and parameter checks,
 * and 21 for failing to create or run the handler. The table is filled once, in the private
 * constructor of the lazily created singleton.
 */
package com.renvador.common.mml;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MMLRetCodeMgr {
	// 命令执行成功
	public static final int RET_CODE_SUCCESS = 0;
	// 命令执行失败
	public static final int RET_CODE_FAILED  = 1;
	// 命令格式错误
	public static final int RET_CODE_CMD_SYNTAX = 11;
	// 无效命令
	public static final int RET_CODE_CMD_INVALID = 12;
	// 必须命令参数不存在
	public static final int RET_CODE_CMD_P_REQUIRED = 13;
	// 命令参数无效
	public static final int RET_CODE_CMD_P_INVALID = 14;
	// 命令参数值无效
	public static final int RET_CODE_CMD_P_VALUE = 15;
	// 创建命令执行对象失败
	public static final int RET_CODE_CMD_HANDLER = 21;
	
	private static MMLRetCodeMgr instance_ = null;
	private HashMap<Integer, String> retCode2DescMap_ = new HashMap<Integer, String>();
	
	private MMLRetCodeMgr() {
		retCode2DescMap_.put(RET_CODE_SUCCESS, "执行成功");
		retCode2DescMap_.put(RET_CODE_FAILED, "执行失败");
		retCode2DescMap_.put(RET_CODE_CMD_SYNTAX, "执行失败，命令语法错误");
		retCode2DescMap_.put(RET_CODE_CMD_INVALID, "执行失败，未知命令");
		retCode2DescMap_.put(RET_CODE_CMD_P_REQUIRED, "执行失败，缺少必填命令参数");
		retCode2DescMap_.put(RET_CODE_CMD_P_INVALID, "执行失败，未知命令参数");
		retCode2DescMap_.put(RET_CODE_CMD_P_VALUE, "执行失败，命令参数值错误");
		retCode2DescMap_.put(RET_CODE_CMD_HANDLER, "执行失败，创建执行对象失败");
	}
	
	public static MMLRetCodeMgr getInstance() {
		if (instance_ == null) {
			instance_ = new MMLRetCodeMgr();
		}
		
		return instance_;
	}
	
	/**
	 * Unknown codes and blank descriptions fall back to the generic failure text also used for
	 * code 1; e.g. getRetDesc(99) returns the same description as getRetDesc(1).
	 */
	public String getRetDesc(int retCode) {
		String retDesc = retCode2DescMap_.get(retCode);
		if (StringUtils.isNotBlank(retDesc)) {
			return retDesc;
		}
		
		return "执行失败";
	}
}
