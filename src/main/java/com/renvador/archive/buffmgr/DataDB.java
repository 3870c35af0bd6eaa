/*
 * One database statement to run: a data source name, database name, statement text and its
 * parameters. The full constructor stamps it with its creation time. It is Serializable with a
 * fixed serialVersionUID.
 */
package com.renvador.archive.buffmgr;

import java.io.Serializable;
import java.util.Date;

public class DataDB implements Serializable {

	private static final long serialVersionUID = -265163092433813368L;

	private String dbName;
	private String DSN_;
	private String dBStmt_;

	private Date msgDate_;
	
	DataDBParams params_;

	public DataDB() {

	}

	public DataDB(String dSN_, String dbName, String dBStmt_,
			DataDBParams params_) {
		super();
		this.dbName = dbName;
		DSN_ = dSN_;
		this.dBStmt_ = dBStmt_;
		// msgDate_ records when the object was built; the no-argument constructor leaves it null
		// until setMsgDate is called.
		this.msgDate_ = new Date();
		this.params_ = params_;
	}

	public String getDbName() {
		return dbName;
	}
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}
	public String getDSN() {
		return DSN_;
	}
	public void setDSN(String dSN_) {
		DSN_ = dSN_;
	}
	public String getdBStmt() {
		return dBStmt_;
	}
	public void setdBStmt(String dBStmt_) {
		this.dBStmt_ = dBStmt_;
	}
	public Date getMsgDate() {
		return msgDate_;
	}
	public void setMsgDate(Date msgDate_) {
		this.msgDate_ = msgDate_;
	}
	public DataDBParams getParams() {
		return params_;
	}
	public void setParams(DataDBParams params_) {
		this.params_ = params_;
	}

	@Override
	public String toString() {
		// The text leaves out dbName and carries the CSTStmtData label.
		return "CSTStmtData [DSN_=" + DSN_ + ", dBStmt_=" + dBStmt_
				+ ", msgDate_=" + msgDate_ + ", params_=" + params_ + "]";
	}

}
