package com.renvador.common.mml;

import org.apache.commons.lang.StringUtils;

public class MMLHandler {
	private MMLCmdSyntaxMgr cmdSyntaxMgr_ = MMLCmdSyntaxMgr.getInstance();
	
	public void helpMMLCmd(MMLCmd mmlCmd, MMLChannel channel) {
		String cmdBody = mmlCmd.getMMLCmdParamVal("CMD");
		
		if (StringUtils.isNotBlank(cmdBody)) {
			cmdSyntaxMgr_.helpMMLCmd(cmdBody, channel);
		} else {
			cmdSyntaxMgr_.listMMLCmd(channel);
		}
	}
	
	public void refMMLCmd(MMLCmd mmlCmd, MMLChannel channel) {
		cmdSyntaxMgr_.refMMLCmd(mmlCmd, channel);
	}
}
