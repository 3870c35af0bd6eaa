package com.renvador.common.snap.demo;

import java.io.IOException;
import java.util.HashMap;

public class SnapDemo {
	public static void main(String[] args) {
		HashMap<String,String> abc = new HashMap<String,String>();
		abc.put("ABCD", "EFG");
		abc.put("ABCDF", "DFG");
		abc.put("ABCDEF", "DFEG");
		DemoSnap snap = new DemoSnap();
		try {
			// Writes the same map twice: once under the fixed name snap.txt and once under a
			// timestamped name.
			snap.createSnap("snap.txt", abc);
			snap.createSnap(abc);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// readSnap returns null on a deserialization failure, and the get calls would then
			// throw NullPointerException.
			HashMap<String,String> abd = snap.readSnap("snap.txt");
			System.out.println(abd);
			System.out.println(abd.get("ABCD"));
			System.out.println(abd.get("ABCDF"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
