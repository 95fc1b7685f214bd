/*
 * Writes the base fields, then authSeq, fileIndex and position, to a ByteArrayBuf, and reads them
 * back in exactly that order. A field added to selfToBytes must go in the same place in
 * selfFromBytes, or every field after it decodes wrong.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The answer to one uploaded piece: the session, the piece index and the position stored so far.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FileUploadDataRspDto extends BaseBusiDto {
    /**
     * getChunkType returns this type, and FtpConnector.readDto rejects a chunk of any other type
     * before decoding it.
     */
    public static final ChunkType chunkType = ChunkType.FileUploadDataRsp;

    private String authSeq;
    private int fileIndex;
    private long position;

    @Override
    protected void selfToBytes(ByteArrayBuf buf) {
        super.selfToBytes(buf);
        buf.writeShortString(authSeq);
        buf.writeInt(fileIndex);
        buf.writeLong(position);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf buf) {
        super.selfFromBytes(buf);
        this.authSeq = buf.readShortString();
        this.fileIndex = buf.readInt();
        this.position = buf.readLong();
    }

    @Override
    protected int objBytesLen() {
        // Adds a fixed 64 to the base estimate to cover the three fields of this class.
        return super.objBytesLen() + 64;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
