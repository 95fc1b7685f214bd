/*
 * Response DTO carrying a file-list JSON string. After the base DTO fields it holds only fileList,
 * stored in the long-string form, unlike the short strings used by the auth response.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

public class FileListRspDto extends BaseBusiDto {

    public static final ChunkType chunkType = ChunkType.FileListRsp;

    /**
     * 文件列表的json.
     * 示例json: '["dir1", "dir2", "f1.txt", "f2.pdf"]'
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

        // Uses the long-string form, so selfFromBytes must read it with readLongString; both sides
        // have to use the same encoding.
        byteArrayBuf.writeLongString(this.fileList);

    }

    /**
     * 从字节顺序中读取（即坐标）属性
     *
     * @param byteArrayBuf 字节顺序（坐标）
     */
    @Override
    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        super.selfFromBytes(byteArrayBuf);
        this.fileList = byteArrayBuf.readLongString();
    }

    /**
     * 对象 至少 这么长(也许短了点)
     */
    @Override
    protected int objBytesLen() {
        // Adds a fixed 300 bytes however long fileList is, so a large list makes the object longer
        // than this figure.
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
}
