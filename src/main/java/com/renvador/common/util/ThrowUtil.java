/*
 * Throws an unchecked RuntimeException with the message when a condition holds; main demos it on
 * empty arguments.
 */
package com.renvador.common.util;

public class ThrowUtil {
	private ThrowUtil() {
		
	}
	
	public static void isTrueThenThrow(boolean isTrue,String message) {
		if(isTrue) {
			throw new RuntimeException(message);
		}
	}
	
	public static void main(String[] args) {
		isTrueThenThrow(args == null || args.length == 0, "args can't be null");
	}
}
