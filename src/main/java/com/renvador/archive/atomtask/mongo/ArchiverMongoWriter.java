/*
 * Saves one or more DBObjects through a MongoService looked up on each call, either by database
 * and collection name or by collection name alone.
 */
package com.renvador.archive.atomtask.mongo;

import com.renvador.common.mongo.MongoService;
import com.mongodb.DBObject;

public class ArchiverMongoWriter {

	public void writeToMongo(String dbName, String colName, DBObject... obj)
			throws Exception {

		MongoService service = MongoService.getServiceByDbNameAndColName(
				dbName, colName);
		service.save(obj);

	}

	public void writeToMongo(String colName, DBObject... obj) throws Exception {

		MongoService service = MongoService
				.getServiceByGDCPDBNameAndColName(colName);
		service.save(obj);

	}
}
