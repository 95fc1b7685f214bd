/*
 * nextString builds len characters, each picked by SecureRandom from 26 lowercase letters and 10
 * digits. A len of 0 or less gives an empty string.
 */
package com.velrator.sdk.gm;

public class Random {
	
	/**
	 * 随机字符串(小写字母、数字)
	 * 
	 * @param len
	 *            字符串长度
	 * @return 随机字符串
	 */
	public static String nextString(int len) {
		java.security.SecureRandom random = new java.security.SecureRandom();
		StringBuilder stringBuilder = new StringBuilder();
		String keyString = "abcdefghijklmnopqrstuvwxyz0123456789";
		for (int i = 0; i < len; i++)
			stringBuilder.append(keyString.charAt(random.nextInt(keyString.length())));
		return stringBuilder.toString();
	}
}
