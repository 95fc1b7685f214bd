/*
 * Computes a message digest and renders it as lowercase hexadecimal, two characters per byte. The
 * byte form accepts any algorithm name that MessageDigest knows. The String form encodes the text
 * as UTF-8 and uses MD5, so its result is 32 characters from a 16-byte digest.
 */
package com.velrator.sdk.aes.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	
	// 常量
	public static final String MD5_ALGORITHM = "MD5";

	/**
	 * 算法描述：消息摘要
	 * 
	 * @param originByteData
	 *            源字节数据
	 * @param algorithm
	 *            算法名称
	 * @param bufferSize
	 *            缓冲区大小
	 * @return 返回摘要字符串
	 * @throws NoSuchAlgorithmException
	 */
	public static String getMsgDigestStr(byte[] originByteData, String algorithm, int bufferSize)
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
		messageDigest.reset();
		messageDigest.update(originByteData);
		byte[] byteArray = messageDigest.digest();
		// bufferSize is only the initial capacity; the length of the result depends on the digest
		// size alone.
		StringBuilder buffer = new StringBuilder(bufferSize);
		for (int i = 0; i < byteArray.length; i++) {
			// The 0xFF mask turns the signed byte into 0 to 255. For example, byte -1 gives 255
			// and "ff", and byte 10 gives "a", which the padding below makes "0a".
			String bitStr = Integer.toHexString(0xFF & byteArray[i]);
			if (bitStr.length() == 1) {
				buffer.append("0");
			}
			buffer.append(bitStr);
		}
		return buffer.toString();
	}

	/**
	 * 算法描述：消息摘要（参数为字符串形式，算法名称为"MD5"）
	 * 
	 * @param originStr
	 *            源字符串
	 * @return 返回md5摘要
	 */
	public static String getMsgDigestStr(String originStr) {
		try {
			// If UTF-8 encoding or the MD5 lookup fails, the stack trace is printed and the input
			// string itself is returned unchanged.
			originStr = getMsgDigestStr(originStr.getBytes("UTF-8"), MD5_ALGORITHM, 32);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return originStr;
	}

	/**
	 * 算法描述：测试方法
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// Prints the MD5 hex of a sample tagged record, using the byte-array form directly.
		String test = "<CustomName>tom</>"
				+ "<CustomId>1230121</>"
				+ "<CustomType>1</>"
				+ "<CustStatus>00</>"
				+ "<IdType>01</>"
				+ "<IdNo>000000000000000000</>"
				+ "<VisaDate>2012-12-21</>"
				+ "<LostDate>2012-12-21</>"
				+ "<NationCode>012</>"
				+ "<GlCustomClass1>110</>"
				+ "<ZipCode>012345</>"
				+ "<Address1>高新六路</>"
				+ "<AddressType>1</>"
				+ "<ServerLevel>0</>";
		try {
			String result = MD5Util.getMsgDigestStr(test.getBytes("UTF-8"), MD5Util.MD5_ALGORITHM, 32);
			System.out.println(result);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}
