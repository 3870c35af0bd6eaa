/*
 * Wraps one JDBC statement on a connection from DBConnect. The caller picks a statement kind at
 * construction, connects, prepares either plain SQL or a stored procedure call, binds parameters
 * by 1-based index, runs exec and finally calls close. Preparing also creates a ParamHandler,
 * which binds each value to the statement and records which slots were filled; exec refuses to run
 * until every slot is set. Binding and execution failures are logged rather than thrown, so
 * callers must inspect the returned ResultSet and getRowcnt.
 */
package com.renvador.common.db;

import com.renvador.common.logger.SimpleLogger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class DBStmt{

private SimpleLogger logger_ = new SimpleLogger(this.getClass());
	
	private Connection conn = null;
	private CallableStatement callable=null;
	private PreparedStatement ps=null;
	/**
	 * Stays -1 until an insert, update or procedure CUD call sets it, and keeps its old value if
	 * that call throws.
	 */
	private int rowcnt = -1;
	/**
	 * The SQL text or procedure name last prepared, written into the error logs.
	 */
	private String inputtext;
	/**
	 * With DBMSType.ORACLE, a procedure's rows come from the cursor in out parameter 1; any other
	 * value uses getResultSet.
	 */
	private int dbmsType = DBMSType.ORACLE;
	private ResultSet rs=null;
	
	/**
	 * One of the ExeType codes; in exec it decides whether ps or callable runs and how the result
	 * is read.
	 */
	private int sqlType;
	
	/**
	 * Null until prepareSql or prepareProcedure is called; while it is null, exec skips the
	 * completeness check.
	 */
	ParamHandler paramhandler = null;
	
	
	public DBStmt(int type){
		this.sqlType = type;
	}
	
	
	public void connect(String dbname)throws Exception{
		connectC3P0(dbname);
	}
	
	public void connectJDBC(String dbname) throws Exception{
		conn = DBConnect.getConectionJDBC(dbname);
	}
	
	public void connectC3P0(String dbname) throws Exception{
		conn = DBConnect.getConectionC3P0(dbname);
	}
	
	/**
	 * Returns the rs field, which only the query and procedure kinds set; insert and update return
	 * whatever rs already held, so read their result through getRowcnt. Elapsed time is logged in
	 * milliseconds: a start of 1000 and an end of 1250 logs 250.
	 */
	public ResultSet exec(){
		Date start = new Date();
		if(paramhandler != null){
			// Any unbound slot makes exec return null without touching the database.
			if (!paramhandler.checkParam()) {
				logger_.logError("参数未设置完成");
				return null;
			}
		}
		
		switch(this.sqlType){
			case ExeType.TYPE_INSERT:
			case ExeType.TYPE_UPDATE:{
				try {
					rowcnt=ps.executeUpdate();
				} catch (SQLException e) {
					logger_.logError(e);
					logger_.logError("执行数据更新出错",e);
					logger_.logError("当前执行 : {} 执行参数为: {}",this.inputtext,this.paramhandler);
				}
				
				break;
			}
			
			case ExeType.TYPE_QUERY:{
				try{
					rs=ps.executeQuery();
				}catch(SQLException sqle){
					logger_.logError(sqle);
					logger_.logError("执行数据查询出错",sqle);
					logger_.logError("当前执行 : {} 执行参数为: {}",this.inputtext,this.paramhandler);
				}
				
				break;
			}
			
			case ExeType.TYPE_PROC_QUERY:{
				
				try{
					callable.execute();
					if(dbmsType==DBMSType.ORACLE){
						rs=(ResultSet) callable.getObject(1);
					}else{
						rs=callable.getResultSet();
					}
				}catch(SQLException sqle){
					logger_.logError(sqle);
					logger_.logError("执行存储过程出错",sqle);
					logger_.logError("执行存储过程出错,当前执行 : {} 执行参数为: {}",this.inputtext,this.paramhandler);
				}
				
				break;
			}
			
			case ExeType.TYPE_PROC_CUD:{
				try {
					callable.execute();
				
					if(dbmsType==DBMSType.ORACLE){
						rs=(ResultSet) callable.getObject(1);
					}else{
						rs=callable.getResultSet();
					}
					// The cursor's first column of its first row is taken as a status and becomes
					// rowcnt; -1 means the procedure reported failure.
					rs.next();
					rowcnt = rs.getInt(1);;
					if(rowcnt == -1){
						logger_.logDebug("执行存储过 {} 程失败，结果状态为 {}, 执行参数列表: {}",this.inputtext,rowcnt,paramhandler);
					}
				} catch (SQLException e) {
					logger_.logError(e);
					logger_.logError("执行存储过程出错",e);
					logger_.logError("执行存储过程出错,当前执行 : {} 执行参数列表: {}",this.inputtext,paramhandler);
				}
			}
			default:break;
			
		}
		
		Date end = new Date();
		logger_.logInfo("本次的exec执行耗时 [{}]毫秒",end.getTime()-start.getTime());
		return rs;
	}
	
	/**
	 * Used for the non-procedure kinds; the '?' count taken from the text sizes the handler, so
	 * every occurrence must then be bound.
	 */
	public void prepareSql(String sql) throws SQLException{
		this.inputtext=sql;
		ps = this.conn.prepareStatement(sql);
		paramhandler=new PSParamHandler(ps);
		paramhandler.init(this.countParamNum(sql, "?"));
	}
	
	/**
	 * Counts non-overlapping matches by jumping past each one: "a=? and b=?" with "?" gives 2.
	 */
	public int countParamNum(String sql,String sub){
    	int count = 0;
    	int start=0;
    	while((start = sql.indexOf(sub, start))>=0){
    	      start += sub.length();
    	      count ++;
    	}
    	return count;
	}
	/**
	 * Used for the two procedure kinds. The handler puts the cursor out parameter at position 1
	 * and shifts bound indexes by one, so the caller still binds inputs from index 1.
	 */
	public void prepareProcedure(String spname,int... inParams) throws SQLException{
		this.inputtext=spname;
		callable = this.conn.prepareCall(this.reformatProc(spname,inParams));
		paramhandler = new SPParamHandler(sqlType,callable,inParams);
	}
	
	/**
	 * Only the number of inParams matters here: two entries give "{call p(?,?,?) }" and none give
	 * "{call p(?) }".
	 */
	public String reformatProc(String proc,int... inParams){
		StringBuffer sb = new StringBuffer();
		// the first placeholder is the output parameter
		sb.append("{call "); sb.append(proc); sb.append("(?"); 
		if(inParams.length>0){
			sb.append(",");
			for(int i=0;i<inParams.length-1;i++){
				sb.append("?,");
			}
			sb.append("?");
		}
		sb.append(") }");
		return sb.toString();
	}
	/**
	 * Each bindParam overload logs a binding SQLException instead of throwing it; the slot then
	 * stays unfilled, and exec later reports it and returns null.
	 */
	public void bindParam(int index,int value){
		try {
			paramhandler.bindInt(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}

	public void bindParam(int index,String value){
		try {
			paramhandler.bindString(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	} 
	public void bindParam(int index,Date value){
		try {
			paramhandler.bindDate(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}
	
	public void bindParam(int index,long value){

		try {
			paramhandler.bindLong(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}
	
	public void bindParam(int index,float value){

		try {
			paramhandler.bindFloat(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}
	
	public void bindParam(int index,double value){

		try {
			paramhandler.bindDouble(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}
	

	public void bindParam(int index,Date[] value){

		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
		}
	}
	
	public void bindParam(int index,Float[] value){
		
		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}
	
	public void bindParam(int index,Double[] value){
		
		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}

	public void bindParam(int index,Long[] value){
		
		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
			logger_.logError("数据绑定错误 : {}",e);
		}
	}

	public void bindParam(int index,String[] value){
		
		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
		}
	}	
	public void bindParam(int index,Integer[] value){
		
		try {
			paramhandler.bindArray(index, value);
		} catch (SQLException e) {
			logger_.logError(e);
		}
	}

	/**
	 * Closes the result set and statements before the connection they came from; the connection
	 * is closed even when one of them fails to close.
	 */
	public void close(){
		try {
			if(rs!=null) rs.close();
			if(callable!=null) callable.close();
			if(ps!=null) ps.close();
		} catch (SQLException e) {
			logger_.logError("关闭数据库连接异常{}",e);
			logger_.logError(e);
		} finally {
			DBConnect.colseConnection(conn);
		}
	}

	
	public ResultSet getResultSet() {
		return rs;
	}

	public void setResultSet(ResultSet rs) {
		this.rs = rs;
	}
	
	public int getRowcnt() {
		return rowcnt;
	}

	public void setRowcnt(int rowcnt) {
		this.rowcnt = rowcnt;
	}

}
