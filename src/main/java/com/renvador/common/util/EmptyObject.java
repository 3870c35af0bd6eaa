/*
 * Holds one shared zero-length byte array to use as an empty result.
 */
package com.renvador.common.util;

public interface EmptyObject {
	public static final byte[] BYTE_ZERO_ARR = new byte[0];
}
