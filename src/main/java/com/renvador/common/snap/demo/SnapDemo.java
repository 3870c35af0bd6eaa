/*
 * Writes one map twice, once under the fixed name "snap.txt" and once under a timestamped name,
 * then reads the fixed file back and prints it.
 */
package com.renvador.common.snap.demo;

import java.io.IOException;
import java.util.HashMap;

public class SnapDemo {
	public static void main(String[] args) {
		HashMap<String,String> state = new HashMap<String,String>();
		state.put("ABCD", "EFG");
		state.put("ABCDF", "DFG");
		state.put("ABCDEF", "DFEG");
		DemoSnap snap = new DemoSnap();
		try {
			snap.createSnap("snap.txt", state);
			snap.createSnap(state);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs even if a write failed. A null result makes the get calls throw, and the catch
		// below reports it.
		try {
			HashMap<String,String> readBack = snap.readSnap("snap.txt");
			System.out.println(readBack);
			System.out.println(readBack.get("ABCD"));
			System.out.println(readBack.get("ABCDF"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
