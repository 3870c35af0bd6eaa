/*
 * Holds the server-wide MML settings as a lazily created singleton. init must run first: it stores
 * the name and version that each MMLEventHandler reads, loads the command definitions for the
 * given server type, and only then starts the service with MMLEventHandler as its handler class.
 */
package com.renvador.common.mml;

import com.renvador.svc.basic.SvcServer;

public class MMLMgr {
	private static MMLMgr instance_ = null;
	private String mmlSvrName_;
	private String mmlSvrVer_;
	private SvcServer mmlSvr_ = new SvcServer();
	private MMLCmdSyntaxMgr cmdSyntaxMgr_ = MMLCmdSyntaxMgr.getInstance();
	
	private MMLMgr() {
	}
	
	public static MMLMgr getIntance() {
		if (instance_ == null) {
			instance_ = new MMLMgr();
		}
		
		return instance_;
	}
	
	public void init(int svrType, String svcUrl, String mmlSvrName, String mmlSvrVer) throws Exception {
		mmlSvrName_ = mmlSvrName;
		mmlSvrVer_ = mmlSvrVer;
		cmdSyntaxMgr_.setSvrType(svrType);
		cmdSyntaxMgr_.loadMMLCmd();

		mmlSvr_.setHandler_class(MMLEventHandler.class);
		mmlSvr_.start(svcUrl);
	}
	
	public String getMMLSvrName() {
		return mmlSvrName_;
	}
	
	public String getMMLSvrVer() {
		return mmlSvrVer_;
	}
}
