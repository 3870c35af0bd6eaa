/*
 * Base for parameter binders. Each public bind method passes the value to a subclass's doBind hook
 * and, only if that returns normally, records the value in paramValue and marks its slot in
 * paramFilled. Slots are 1-based on the way in and 0-based in the lists. init sets how many slots
 * checkParam requires, and toString lists the recorded values for logging.
 */
package com.renvador.common.db;

import com.renvador.common.logger.SimpleLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

abstract public class ParamHandler {
	
	SimpleLogger logger_=new SimpleLogger(this.getClass());
	/**
	 * Number of slots that checkParam and toString walk; only init sets it.
	 */
	public int paramNum = 0;
	public ArrayList<Boolean> paramFilled = new ArrayList<Boolean>();
	public ArrayList<Object>  paramValue = new ArrayList<Object>();
	
	abstract public void doBindInt(int index,int value) throws SQLException;
	
	public void bindInt(int index,int value) throws SQLException {
		doBindInt(index,value);
		this.markParam(index, value);
	}


	/**
	 * Appends rather than replaces, so the lists hold exactly size entries only when init runs on
	 * a fresh handler.
	 */
	public void init(int size){
		paramNum = size;
		for(int i=0;i<size;i++){
			paramFilled.add(false);
			paramValue.add(null);
		}
	}
	
	public boolean hasParam(){
		if(this.paramNum == 0){
			return false;
		}
		return true;
	}
	
	public void bindString(int index,String value) throws SQLException{
		doBindStr(index, value);
		this.markParam(index, value);
	}
	
	public void bindDate(int index,Date value) throws SQLException{
		doBindDate(index,value);
		this.markParam(index, value);
	}
	
	/**
	 * The long is boxed to Long for the hook.
	 */
	public void bindLong(int index,long value) throws SQLException{
		doBindLong(index, value);
		this.markParam(index, value);
	}
	
	public void bindFloat(int index,Float value) throws SQLException{
		doBindFloat(index, value);
		this.markParam(index, value);
	}
	
	public void bindDouble(int index,Double value) throws SQLException{
		doBindDouble(index, value);
		this.markParam(index, value);
	}
	
	public void bindArray(int index,String[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);
	}
	
	public void bindArray(int index,Float[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);
	}

	public void bindArray(int index,Double[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);
	}

	public void bindArray(int index,Long[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);
	}
	
	public void bindArray(int index,Date[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);
	}
	public void bindArray(int index,Integer[] value) throws SQLException{
		doBindArray(index, value);
		this.markParam(index, value);	
	}
	
	abstract public void doBindStr(int index,String value) throws SQLException;
	abstract public void doBindDate(int index,Date value) throws SQLException;
	abstract public void doBindLong(int index,Long value) throws SQLException;
	abstract public void doBindArray(int index,String[] value) throws SQLException;
	abstract public void doBindArray(int index,Date[] value) throws SQLException;
	abstract public void doBindArray(int index,Integer[] value) throws SQLException;
	abstract public void doBindArray(int index,Float[] value) throws SQLException;
	abstract public void doBindArray(int index,Long[] value) throws SQLException;
	abstract public void doBindArray(int index,Double[] value) throws SQLException;
	
	abstract public void doBindFloat(int index, Float value) throws SQLException;
	abstract public void doBindDouble(int index, Double value) throws SQLException;
	
	/**
	 * Index 3 writes list position 2. Inside the lists it overwrites; index size+1 appends; a
	 * larger index makes ArrayList.add throw IndexOutOfBoundsException, so a handler with no init
	 * must be bound in the order 1, 2, 3.
	 */
	public void markParam(int index,Object value){
		if(index-1 < paramValue.size()){
			paramValue.set(index-1, value);
		}else{
			paramValue.add(index-1, value);
		}
		if(index-1 < paramFilled.size()){
			paramFilled.set(index-1, true);
		}else{
			paramFilled.add(index-1, true);
		}
	}
	
	/**
	 * Logs every unfilled slot by its 1-based index instead of stopping at the first, and ignores
	 * slots beyond paramNum.
	 */
	public boolean checkParam(){
		boolean isGood=true;
		for(int i=0;i<this.paramNum;i++){
			if(this.paramFilled.get(i)==false){
				logger_.logError("Param [{}] is not define",i+1);
				isGood = false;
			}
		}
		return isGood;
	}
	

	@Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Prints 0-based positions, so the value bound at index 1 shows as PARAM 0.
        for (int i=0; i< paramNum;i++) {
        	sb.append( "PARAM " + i + ": " +paramValue.get(i) );
        	sb.append("\t");
        }
	    return sb.toString();
	}
	
}
