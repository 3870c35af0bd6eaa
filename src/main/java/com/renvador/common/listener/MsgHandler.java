/*
 * Decodes a package's unpacked bytes with the platform default charset, parses them as JSON into a
 * DataObj, and passes that object to the subclass's onData.
 */
package com.renvador.common.listener;

import com.renvador.common.logger.SimpleLogger;
import com.renvador.data.DataObj;
import com.renvador.svc.rpc.msgpck.MsgPackage;

public abstract class MsgHandler implements DataHandler{

	SimpleLogger logger_ = new SimpleLogger(this.getClass());
	
	@Override
	public void handle(MsgPackage data) {
		 DataObj obj = DataObj.formJSONString(new String(data.getUnpackData()));
         onData(obj);
	}
	
	public abstract void onData(DataObj data);
}
