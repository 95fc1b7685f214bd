package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

/**
 * Request for a server directory listing. Its fields follow the base fields in a fixed order.
 */
public class FileListReqDto extends BaseBusiDto {

    public static final ChunkType chunkType = ChunkType.FileListReq;

    /**
     * 授权后, 客户端唯一标识, 给服务端的 授权成功的key
     */
    private String authSeq;

    /**
     * 客户端想获得的服务端的 目录
     */
    private String remoteFileDir;

    /**
     * true 表示,获取 本 remoteFileDir 下所有 继续目录.
     */
    private boolean subFlag;

    /**
     * 单次 文件列表 最大个数. 默认 10000 上限
     */
    private int maxFileNum = 10000;


    /**
     * 将属性写入字节顺序（即坐标）
     *
     * @param byteArrayBuf 字节顺序（坐标）
     */
    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        // Order authSeq, remoteFileDir, subFlag, maxFileNum must match selfFromBytes exactly.
        // Reordering only one side shifts every later field.
        super.selfToBytes(byteArrayBuf);

        byteArrayBuf.writeShortString(this.authSeq);
        byteArrayBuf.writeShortString(this.remoteFileDir);

        byteArrayBuf.writeBoolean(this.subFlag);
        byteArrayBuf.writeInt(this.maxFileNum);
    }

    /**
     * 从字节顺序中读取（即坐标）属性
     *
     * @param byteArrayBuf 字节顺序（坐标）
     */
    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        // Decoding replaces the 10000 default with whatever value was sent. There is no range
        // check here, so zero or negative counts pass through.
        super.selfFromBytes(byteArrayBuf);
        this.authSeq = byteArrayBuf.readShortString();
        this.remoteFileDir = byteArrayBuf.readShortString();
        this.subFlag = byteArrayBuf.readBoolean();
        this.maxFileNum = byteArrayBuf.readInt();
    }

    /**
     * 对象 至少 这么长(也许短了点)
     */
    @Override
    protected int objBytesLen() {
        // Flat 300-byte allowance for the two strings, the boolean and the int, regardless of
        // actual path length.
        return super.objBytesLen()
                + 300
                ;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }


    public String getAuthSeq() {
        return authSeq;
    }

    public void setAuthSeq(String authSeq) {
        this.authSeq = authSeq;
    }


    public String getRemoteFileDir() {
        return remoteFileDir;
    }

    public void setRemoteFileDir(String remoteFileDir) {
        this.remoteFileDir = remoteFileDir;
    }


    public boolean isSubFlag() {
        return subFlag;
    }

    public void setSubFlag(boolean subFlag) {
        this.subFlag = subFlag;
    }

    public int getMaxFileNum() {
        return maxFileNum;
    }

    public void setMaxFileNum(int maxFileNum) {
        this.maxFileNum = maxFileNum;
    }
}
