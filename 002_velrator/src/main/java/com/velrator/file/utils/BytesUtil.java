/*
 * Big-endian helpers that write integers into a byte array at an offset and read them back, plus
 * slice and copy helpers. Every writer goes through fill, which limits the copy to the source
 * length.
 */
package com.velrator.file.utils;

public class BytesUtil {

  public static void fillByte(byte[] dest, int fromIndex, int val) {
    byte[] bytes = new byte[1];
    bytes[0] = (byte) val;
    fill(dest, fromIndex, bytes, 1);
  }

  /**
   * Writes the high byte first: 0x1234 puts 0x12 at fromIndex and 0x34 at fromIndex + 1, and bits
   * above 16 are dropped.
   */
  public static void fillShort(byte[] dest, int fromIndex, int val) {
    byte[] bytes = new byte[2];
    bytes[0] = (byte) (val >> 8);
    bytes[1] = (byte) val;
    fill(dest, fromIndex, bytes, 2);
  }

  public static void fillInt(byte[] dest, int fromIndex, int val) {
    byte[] bytes = new byte[4];
    bytes[0] = (byte) (val >> 24);
    bytes[1] = (byte) (val >> 16);
    bytes[2] = (byte) (val >> 8);
    bytes[3] = (byte) val;
    fill(dest, fromIndex, bytes, 4);
  }

  public static void fillLong(byte[] dest, int fromIndex, long val) {
    byte[] bytes = new byte[8];
    bytes[0] = (byte) (val >> 56);
    bytes[1] = (byte) (val >> 48);
    bytes[2] = (byte) (val >> 40);
    bytes[3] = (byte) (val >> 32);
    bytes[4] = (byte) (val >> 24);
    bytes[5] = (byte) (val >> 16);
    bytes[6] = (byte) (val >> 8);
    bytes[7] = (byte) val;
    fill(dest, fromIndex, bytes, 8);
  }

  public static void fill(byte[] dest, int fromIndex, byte[] bytes) {
    if (bytes != null) {
      fill(dest, fromIndex, bytes, bytes.length);
    }
  }

  /**
   * Copies min(bytes.length, length) bytes, so a larger length is capped. dest must have room from
   * fromIndex onward, or System.arraycopy throws IndexOutOfBoundsException.
   */
  public static void fill(byte[] dest, int fromIndex, byte[] bytes, int length) {
    int len = Math.min(bytes.length, length);
    System.arraycopy(bytes, 0, dest, fromIndex, len);
  }

  public static void fill(byte[] dest, int index, byte value) {
    dest[index] = value;
  }

  public static int bytes2Int(byte[] src) {
    return bytes2Int(src, 0, 4);
  }

  public static int bytes2Int(byte[] src, int start) {
    return bytes2Int(src, start, 4);
  }

  /**
   * Reads len bytes big-endian without sign extension, so {0xFF, 0xFE} with len 2 gives 65534.
   * Meant for len 1 to 4, where each byte lands in its own 8-bit slot. The four bytes from
   * int2Bytes(-123) sum back to -123 through int overflow.
   */
  public static int bytes2Int(byte[] src, int start, int len) {
    int sum = 0;
    int end = start + len;
    for (int i = start; i < end; i++) {
      int n = src[i] & 0xff;
      len--;
      n <<= (len * 8);
      sum += n;
    }
    return sum;
  }

  public static long bytes2long(byte[] src, int start, int len) {
    long sum = 0;
    int end = start + len;
    for (int i = start; i < end; i++) {
      // shift as long so that more than four bytes can be combined
      long n = src[i] & 0xff;
      len--;
      n <<= (len * 8);
      sum += n;
    }
    return sum;
  }

  /**
   * Inverse of bytes2Int for four bytes: 123456 = 0x0001E240 becomes {0x00, 0x01, 0xE2, 0x40}.
   */
  public static byte[] int2Bytes(int value) {
    int len = 4;
    byte[] result = new byte[len];
    for (int i = 0; i < len; i++) {
      result[len - i - 1] = (byte) (value >> 8 * i);
    }
    return result;
  }

  public static byte[] bytes(byte[] src, int fromIndex, int length) {
    byte[] bytes = new byte[length];
    System.arraycopy(src, fromIndex, bytes, 0, length);
    return bytes;
  }

  /**
   * fillInt of 32767 writes 0, 0, 127, -1 and leaves bytes 4 to 7 zero, so reading the first four
   * back prints 32767.
   */
  public static void main(String[] args) throws Exception {
    byte[] bytes = new byte[8];

    fillInt(bytes, 0, Short.MAX_VALUE);

    for (byte b : bytes) {
      System.out.println(b);
    }

    System.out.println(bytes2Int(int2Bytes(123), 0));
    System.out.println(bytes2Int(int2Bytes(-123), 0));
    System.out.println(bytes2Int(int2Bytes(123456), 0));
    System.out.println(bytes2Int(int2Bytes(-123456), 0));

    System.out.println(Short.MAX_VALUE);
    System.out.println(bytes2Int(bytes, 0));

  }
}
