/*
 * Serves as the built-in handler class for commands that name no jar file. MMLEventHandler creates
 * it through its no-argument constructor and calls one of its methods by name, so every method
 * takes (MMLCmd, MMLChannel) even where it ignores the command. Each method only forwards to a
 * singleton manager and passes the channel along.
 */
package com.renvador.common.mml;

import com.renvador.common.config.ConfigMMLMgr;
import com.renvador.core.AppRegister;
import com.renvador.queue.QueueMMLMgr;

import org.apache.commons.lang.StringUtils;

public class MMLHandler {
	private MMLCmdSyntaxMgr cmdSyntaxMgr_ = MMLCmdSyntaxMgr.getInstance();
	
	/**
	 * A nonblank CMD parameter shows help for that command; a missing or blank one lists all
	 * commands, as a bare help line does.
	 */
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
	
	public void stopServer(MMLCmd mmlCmd, MMLChannel channel) {
		AppRegister.getInstance().getApp().stop(channel);
	}
	
	public void createSnapshot(MMLCmd mmlCmd, MMLChannel channel) {
		AppRegister.getInstance().getApp().createSnapshot(channel);
	}
	
	public void showParameter(MMLCmd mmlCmd, MMLChannel channel) {
		AppRegister.getInstance().getApp().showParameter(channel);
	}
	
	public void listConfigType(MMLCmd mmlCmd, MMLChannel channel) {
		ConfigMMLMgr.getInstance().listConfigType(channel);
	}
	
	/**
	 * The TYPE parameter selects which configuration these two methods act on.
	 */
	public void dispConfig(MMLCmd mmlCmd, MMLChannel channel) {
		ConfigMMLMgr.getInstance().dispConfig(mmlCmd.getMMLCmdParamVal("TYPE"), channel);
	}
	
	public void refConfig(MMLCmd mmlCmd, MMLChannel channel) {
		ConfigMMLMgr.getInstance().refConfig(mmlCmd.getMMLCmdParamVal("TYPE"), channel);
	}
	
	public void dispQueue(MMLCmd mmlCmd, MMLChannel channel) {
		QueueMMLMgr.getInstance().dispQueue(channel);
	}
}
