/*
 * Response DTO for a file-list authorization: it carries the success flag, the client key to send
 * back on later requests, a comma-separated file list and the target node address. selfToBytes
 * appends these after the base DTO fields, and selfFromBytes reads them back in the same order.
 * getChunkType returns the fixed FileListAuthRsp tag for this class.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

public class FileListAuthRspDto extends BaseBusiDto {

    /**
     * Static, so every instance reports the same tag through getChunkType.
     */
    public static final ChunkType chunkType = ChunkType.FileListAuthRsp;

    /**
     * 目标 服务 ip端口
     */
    private String targetNodeAddr;

    /**
     * 授权状态, true 表示授权成功。否则表示授权失败
     */
    private boolean auth;

    /**
     * 授权成功后 客户端唯一标识, 给服务端的 授权成功的key
     */
    private String authSeq;


    /**
     * 用逗号 分割的 文件列表的json
     * <p>
     * 示例json: dir1, dir2, f1.txt, f2.pdf
     */
    private String fileList;

    /**
     * 将属性写入字节顺序（即坐标）
     *
     * @param byteArrayBuf 字节顺序（坐标）
     */
    @Override
    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        super.selfToBytes(byteArrayBuf);
        getTags();

        // Writes auth, authSeq, fileList, then targetNodeAddr; selfFromBytes must read in exactly
        // this order, or every later field is misread.
        byteArrayBuf.writeBoolean(this.auth);

        byteArrayBuf.writeShortString(this.authSeq);

        byteArrayBuf.writeShortString(this.fileList);

        byteArrayBuf.writeShortString(this.targetNodeAddr);
    }

    /**
     * 从字节顺序中读取（即坐标）属性
     *
     * @param byteArrayBuf 字节顺序（坐标）
     */
    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        getTags();

        // Mirrors the write order in selfToBytes, field for field.
        this.auth = byteArrayBuf.readBoolean();

        this.authSeq = byteArrayBuf.readShortString();

        this.fileList = byteArrayBuf.readShortString();

        this.targetNodeAddr = byteArrayBuf.readShortString();
    }

    /**
     * 对象 至少 这么长(也许短了点)
     */
    @Override
    protected int objBytesLen() {
        // Adds a fixed 300 bytes to the base length whatever the actual string lengths, so long
        // strings make the object larger than this figure.
        return super.objBytesLen()
                + 300
                ;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public String getTargetNodeAddr() {
        return targetNodeAddr;
    }

    public void setTargetNodeAddr(String targetNodeAddr) {
        this.targetNodeAddr = targetNodeAddr;
    }


    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public String getAuthSeq() {
        return authSeq;
    }

    public void setAuthSeq(String authSeq) {
        this.authSeq = authSeq;
    }
}
