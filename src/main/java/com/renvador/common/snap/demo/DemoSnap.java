/*
 * Sets the snapshot name prefix for saved string-to-string maps.
 */
package com.renvador.common.snap.demo;

import com.renvador.common.snap.Snapshot;

import java.util.HashMap;

public class DemoSnap extends Snapshot<HashMap<String,String>>{
	@Override
	public String getSnapName() {
		return "CSTDemoSnap";
	}
}
