package com.velrator.file.utils;

public class ByteUtil {
	
	/**
	 * 设置标志
	 * @param b 要设置的byte
	 * @param index 设置第几位 从0开始
	 * @param bool true : 设置为1  ； false : 设置为0
	 * @return 设置后的 byte
	 */
	public static byte setFlag(byte b, int index, boolean bool) {
		if(bool) {
			// Only index 0 to 7 has an effect. Higher bits are dropped by the byte cast, leaving b
			// unchanged.
			return (byte) (b | (1 << index));
		}
		else {
			return (byte) (b & ~(1 << index));
		}
	}
	
	/**
	 * 获取标志
	 * @param b 要读取的byte
	 * @param index 第几位 从0开始
	 * @return true : 1  ； false : 0
	 */
	public static boolean getFlag(byte b, int index) {
		return (b & (1 << index)) != 0;
	}
	
	public static void main(String[] args) {
		// 240 with bit 1 set is 242, which is -14 as a signed byte. toBinaryString sign-extends
		// it, so 32 bits are printed.
		System.out.println(Integer.toBinaryString(setFlag((byte) 240, 1, true)));
		System.out.println(Integer.toBinaryString(setFlag((byte) 255, 1, false)));
		
		System.out.println(Integer.toBinaryString(setFlag((byte) 0, 1, true)));
		System.out.println(Integer.toBinaryString(setFlag((byte) 0, 1, false)));
		
		System.out.println(getFlag((byte) 0, 1));
		System.out.println(getFlag((byte) 255, 1));
		System.out.println(getFlag((byte) 240, 1));
		
		System.out.println(getFlag((byte) 15, 0));
	}
}
