/*
 * Serialises values to and from a byte array through BytesUtil, with a single cursor, index, for
 * both reading and writing. Writers reserve space with claim, which grows the array; readers use
 * take, which throws IndexOutOfBoundsException rather than read past the end. A short string's
 * length is an unsigned short where 0xFFFF marks null; a long string's is an int where -1 marks
 * null. Values must be read back in the order they were written.
 */
package com.velrator.file.common.buffer;

import com.velrator.file.utils.BytesUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Big-endian reader or writer over a byte array. A writer grows its array when a value does not
 * fit. Strings are UTF-8 behind their length (unsigned short for short strings, int for long
 * ones); the largest length (0xFFFF, or -1) stands for null.
 */
public class ByteArrayBuf {

    private static final int NULL_SHORT_STRING = 0xFFFF;

    private byte[] bytes;
    private int index;

    private ByteArrayBuf(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Both factories build the same object starting at index 0; only the methods called afterwards
     * make it a writer or a reader.
     */
    public static ByteArrayBuf wrap2Write(byte[] bytes) {
        return new ByteArrayBuf(bytes);
    }

    public static ByteArrayBuf wrap2Read(byte[] bytes) {
        return new ByteArrayBuf(bytes);
    }

    /** The bytes written so far. */
    public byte[] toBytes() {
        // Returns the array itself when it is exactly full, so the caller then shares it with this
        // buffer; otherwise it returns a copy trimmed to index.
        return index == bytes.length ? bytes : Arrays.copyOf(bytes, index);
    }

    private int claim(int len) {
        if (index + len > bytes.length) {
            // Grows to at least double: with a 64-byte array and index 60, a 10-byte write grows
            // it to 128, while a 200-byte write grows it straight to 260.
            bytes = Arrays.copyOf(bytes, Math.max(index + len, bytes.length * 2));
        }
        int at = index;
        index += len;
        return at;
    }

    private int take(int len) {
        // A negative length, such as a corrupt length prefix would give, fails here instead of
        // moving the cursor backwards.
        if (len < 0 || index + len > bytes.length) {
            throw new IndexOutOfBoundsException("need " + len + " bytes at " + index + " of " + bytes.length);
        }
        int at = index;
        index += len;
        return at;
    }

    public void writeByte(byte value) {
        int at = claim(1);
        bytes[at] = value;
    }

    public byte readByte() {
        return bytes[take(1)];
    }

    public void writeBoolean(boolean value) {
        writeByte((byte) (value ? 1 : 0));
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public void writeShort(int value) {
        int at = claim(2);
        BytesUtil.fillShort(bytes, at, value);
    }

    public short readShort() {
        // Reads two bytes as unsigned, then narrows them, so 0xFFFF comes back as -1.
        return (short) readUnsignedShort();
    }

    public int readUnsignedShort() {
        return BytesUtil.bytes2Int(bytes, take(2), 2);
    }

    public void writeInt(int value) {
        int at = claim(4);
        BytesUtil.fillInt(bytes, at, value);
    }

    public int readInt() {
        return BytesUtil.bytes2Int(bytes, take(4), 4);
    }

    public void writeLong(long value) {
        int at = claim(8);
        BytesUtil.fillLong(bytes, at, value);
    }

    public long readLong() {
        return BytesUtil.bytes2long(bytes, take(8), 8);
    }

    public void writeBytes(byte[] value) {
        int at = claim(value.length);
        System.arraycopy(value, 0, bytes, at, value.length);
    }

    public void readBytes(byte[] dest) {
        System.arraycopy(bytes, take(dest.length), dest, 0, dest.length);
    }

    public void writeShortString(String value) {
        if (value == null) {
            writeShort(NULL_SHORT_STRING);
            return;
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        // A length of 0xFFFF or more can't be written: 0xFFFF itself would read back as null, and
        // anything larger doesn't fit in two bytes.
        if (utf8.length >= NULL_SHORT_STRING) {
            throw new IllegalArgumentException("short string of " + utf8.length + " bytes");
        }
        writeShort(utf8.length);
        writeBytes(utf8);
    }

    public String readShortString() {
        int len = readUnsignedShort();
        // The length is read unsigned, so only 0xFFFF means null; a length of 0 gives an empty
        // string.
        return len == NULL_SHORT_STRING ? null : new String(bytes, take(len), len, StandardCharsets.UTF_8);
    }

    public void writeLongString(String value) {
        if (value == null) {
            writeInt(-1);
            return;
        }
        byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
        writeInt(utf8.length);
        writeBytes(utf8);
    }

    public String readLongString() {
        int len = readInt();
        // Only -1 means null; any other negative length makes take throw.
        return len == -1 ? null : new String(bytes, take(len), len, StandardCharsets.UTF_8);
    }
}
