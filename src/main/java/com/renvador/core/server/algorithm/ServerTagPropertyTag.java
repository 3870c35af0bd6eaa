/*
 * Builds and parses the composite cache key "serverTag@propertyTag" used by ServerTagPropertyMgr,
 * and holds the two parts once parsed. key and resolve undo each other for tags that contain no
 * "@".
 */
package com.renvador.core.server.algorithm;

import com.renvador.common.util.StringUtil;
import com.renvador.common.util.ThrowUtil;

public class ServerTagPropertyTag {
	private static final String AT = "@";
	private String serverTag;
	private String propertyTag;

	private ServerTagPropertyTag(String serverTag, String propertyTag) {
		this.serverTag = serverTag;
		this.propertyTag = propertyTag;
	}

	public static ServerTagPropertyTag create(String serverTag,
			String propertyTag) {
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(propertyTag, "propertyTag can't be null");
		return new ServerTagPropertyTag(serverTag, propertyTag);
	}

	public String getServerTag() {
		return serverTag;
	}

	public String getPropertyTag() {
		return propertyTag;
	}

	/**
	 * Rejects blank parts, then joins them with "@": key("SC", "MML_URL") gives "SC@MML_URL".
	 */
	public static String key(String serverTag, String propertyTag) {
		StringUtil.checkIsNullOrBlank(serverTag, "serverTag can't be null");
		StringUtil.checkIsNullOrBlank(propertyTag, "propertyTag can't be null");
		return new StringBuilder(serverTag).append(AT).append(propertyTag)
				.toString();
	}

	public static ServerTagPropertyTag resolve(String key) {
		StringUtil.checkIsNullOrBlank(key, "key can't be null");
		// split takes a regular expression, but "@" has no special meaning there, so it splits on
		// the literal character.
		String[] arr = key.split(AT);
		ThrowUtil.isTrueThenThrow(arr.length != 2,
				new StringBuilder("key is error data,key:").append(key)
						.toString());
		StringUtil.checkIsNullOrBlank(arr[0], new StringBuilder(
				"key is error data,key:").append(key).toString());
		StringUtil.checkIsNullOrBlank(arr[1], new StringBuilder(
				"key is error data,key:").append(key).toString());
		return create(arr[0], arr[1]);
	}
	
	@Override
	public String toString() {
		return new StringBuilder("ServerTagPropertyTag [serverTag=").append(serverTag)
				.append(", propertyTag=").append(propertyTag).append("]").toString();
	}
	
	public static void main(String[] args) {
		System.out.println(create("SC", "MML_URL"));
		System.out.println(key("SC", "MML_URL"));
		System.out.println(resolve("DA@MML_URL"));
	}
}
