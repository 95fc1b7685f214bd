/*
 * Encodes and decodes one framed transfer unit. The binary form is a 4-byte length, a type byte,
 * and a flag byte whose bits 0 to 3 hold lastChunk, end, compress and scrt. An unsigned 2-byte
 * head length follows, then the head and data bytes; the HTTP form drops the head section.
 * Constructors or Lombok setters fill the fields, and toBytes or toBytesByHttp encode them and
 * cache the array until remake. The static find methods read the type and flags from an encoded
 * array without decoding it.
 */
package com.velrator.file.common.chunk;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.utils.ByteUtil;

import java.util.Arrays;

import lombok.Data;

/**
 * tcp流数据包对象
 */
@Data
public class StreamChunk {

    /**
     * Counts the bytes after the length field: 4 for type, flag and head length, plus the head and
     * data. In the HTTP form it is only the data length.
     */
    private int total;
    /**
     * 子对象类型编号
     *
     * @see ChunkType
     */
    private byte type;
    /**
     * The flag byte sits right after the 4-byte length and the type byte at index 4.
     */
    private static final int flag0Index = 5;
    /**
     * 数据块完成标志
     */
    private boolean lastChunk;
    /**
     * 文件流读写完成标志
     */
    private boolean end;
    /**
     * 数据块是否压缩
     */
    private boolean compress;
    /**
     * 数据内容是否加密
     */
    private boolean scrt;
    /**
     * 是否含用户公钥加密的key随机数对称加密密钥
     */
    private boolean haveAuthSeq;
    /**
     * 头标签长度
     */
    private int headLength;

    /**
     * Minimum binary size: the length field plus type, flag and the 2-byte head length. For
     * shorter arrays the find methods return fixed defaults.
     */
    private final static byte fixedLen = 4 + 4;
    private final static byte totalFieldLen = 4;


    private byte[] headData;
    private byte[] data;
    private byte[] allBytes;
    /**
     * True once allBytes holds an encoding of the fields; remake clears it.
     */
    private boolean maked;

    /**
     * Used only by the fromBytes factories, which set the fields directly.
     */
    private StreamChunk(){

    }

    public StreamChunk(ChunkType chunkType, byte[] data,ChunkConfig config){
        this(chunkType,null,data,config);
    }

    public StreamChunk(ChunkType chunkType, byte[] headData, byte[] data,ChunkConfig config){
        this.type = chunkType.getVal();
        this.lastChunk = config.isLastChunk();
        this.end = config.isEnd();
        this.compress = config.isCompress();
        this.scrt = config.isScrt();
        this.headData = headData;
        this.data = data;
    }

    /**
     * This constructor and the next leave compress and scrt false, unlike the ChunkConfig
     * constructors.
     */
    public StreamChunk(ChunkType chunkType, byte[] data,boolean lastChunk,boolean end){
        this(chunkType.getVal(), null, data, lastChunk, end);
    }

    public StreamChunk(byte type, byte[] headData, byte[] data, boolean lastChunk, boolean end) {
        this.type = type;
        this.lastChunk = lastChunk;
        this.end = end;
        this.headData = headData;
        this.data = data;
    }

    /**
     * 类型检测与初始化
     */
    private void checkAndInit(){

        // The head length is written as 2 bytes and read back unsigned, so 65535 is the largest
        // head that round-trips.
        headLength = headData==null?0:headData.length;
        if (headLength>65535) {
            throw new IllegalArgumentException("head.length");
        }

        // Guards the later total + 4 array size against int overflow.
        if(data != null && data.length > Integer.MAX_VALUE - headLength - fixedLen){
            throw new IllegalArgumentException("data.length");
        }
        total = 4 + headLength + (data==null?0:data.length);
    }

    /**
     *  转成byte[]
     */
    public byte[] toBytes(){
        //直接返回已生成过得字节流
        if(allBytes!=null&&maked) {
            // Changes made through setters after an earlier encoding are not reflected until
            // remake is called.
            return allBytes;
        }

        checkAndInit();

        // Example: a 3-byte head and 10 data bytes give total 17 and a 21-byte array.
        allBytes = new byte[total + totalFieldLen];
        ByteArrayBuf buf = ByteArrayBuf.wrap2Write(allBytes);

        buf.writeInt(total);
        buf.writeByte(this.type);
        byte flag = 0;
        flag = ByteUtil.setFlag(flag, 0, lastChunk);
        flag = ByteUtil.setFlag(flag, 1, end);
        flag = ByteUtil.setFlag(flag, 2, compress);
        flag = ByteUtil.setFlag(flag, 3, scrt);
        buf.writeByte(flag);
        buf.writeShort(headLength);
        if (headLength>0) {
            buf.writeBytes(headData);
        }
        if (data != null) {
            buf.writeBytes(data);
        }
        maked = true;
        return allBytes;
    }

    /**
     * 从byte[]中生成StreamChunk实例
     */
    public static StreamChunk fromBytes(byte[] allBytes){
        StreamChunk chunk = new StreamChunk();
        ByteArrayBuf buf = ByteArrayBuf.wrap2Read(allBytes);
        chunk.total = buf.readInt();
        chunk.type = buf.readByte();
        byte flag = buf.readByte();
        chunk.lastChunk = ByteUtil.getFlag(flag, 0);
        chunk.end = ByteUtil.getFlag(flag, 1);
        chunk.compress = ByteUtil.getFlag(flag, 2);
        chunk.scrt = ByteUtil.getFlag(flag, 3);
        chunk.headLength = buf.readUnsignedShort();
        if (chunk.headLength>0) {
            chunk.headData = new byte[chunk.headLength];
            buf.readBytes(chunk.headData);
        }
        // Everything after the head is data; when this is zero or less, data stays null.
        int datalen = chunk.total-4-chunk.headLength;
        if (datalen>0) {
            chunk.data = new byte[datalen];
            buf.readBytes(chunk.data);
        }
        return chunk;
    }

    public static StreamChunk fromBytesByHttp(byte[] allBytes){
        StreamChunk chunk = new StreamChunk();
        ByteArrayBuf buf = ByteArrayBuf.wrap2Read(allBytes);
        chunk.total = buf.readInt();
        chunk.type = buf.readByte();
        // When the type resolves to ChunkType.None, neither flag nor data is read, so only total
        // and type are set.
        if(ChunkType.find(chunk.type)!=ChunkType.None){
            byte flag = buf.readByte();
            chunk.lastChunk = ByteUtil.getFlag(flag, 0);
            chunk.end = ByteUtil.getFlag(flag, 1);
            chunk.compress = ByteUtil.getFlag(flag, 2);
            chunk.scrt = ByteUtil.getFlag(flag, 3);
            int datalen = chunk.total;
            if (datalen>0) {
                chunk.data = new byte[datalen];
                buf.readBytes(chunk.data);
            }
        }

        return chunk;
    }

    public byte[] toBytesByHttp(){
        //直接返回已生成过得字节流
        if(allBytes!=null&&maked) {
            // This cache is shared with toBytes, so whichever encoder ran first decides the layout
            // returned here until remake.
            return allBytes;
        }


        // Four length bytes, one type byte and one flag byte come before the data, and headData is
        // not written. Example: 10 data bytes give total 10 and a 16-byte array.
        allBytes = new byte[(data != null ? data.length : 0) + 1 + 5];
        ByteArrayBuf buf = ByteArrayBuf.wrap2Write(allBytes);

        total = data != null ? data.length : 0;
        buf.writeInt(total);
        buf.writeByte(this.type);
        byte flag = 0;
        flag = ByteUtil.setFlag(flag, 0, lastChunk);
        flag = ByteUtil.setFlag(flag, 1, end);
        flag = ByteUtil.setFlag(flag, 2, compress);
        flag = ByteUtil.setFlag(flag, 3, scrt);
        buf.writeByte(flag);

        if (data != null) {
            buf.writeBytes(data);
        }
        maked = true;
        return allBytes;
    }

    public void remake(){
        maked = false;
        allBytes = null;
    }


    public static byte findType(byte[] allBytes){
        // A null array, or one under 8 bytes, gives type 0.
        return allBytes==null||allBytes.length<fixedLen?0:allBytes[4];
    }

    public static boolean findLastChunk(byte[] allBytes){
        return allBytes!=null&&allBytes.length>=fixedLen&&ByteUtil.getFlag(allBytes[flag0Index], 0);
    }

    public static boolean findEnd(byte[] allBytes){
        // Unlike the other flag readers, this one reports true for a null or short array.
        return allBytes==null||allBytes.length<fixedLen||ByteUtil.getFlag(allBytes[flag0Index], 1);
    }

    public static boolean findCompress(byte[] allBytes){
        return allBytes!=null&&allBytes.length>=fixedLen&&ByteUtil.getFlag(allBytes[flag0Index], 2);
    }

    public static boolean findScrt(byte[] allBytes){
        return allBytes!=null&&allBytes.length>=fixedLen&&ByteUtil.getFlag(allBytes[flag0Index], 3);
    }
}
