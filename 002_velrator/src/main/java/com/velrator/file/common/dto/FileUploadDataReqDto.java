/*
 * Serialises one upload piece: after the base error fields come authSeq, fileIndex and the
 * last-piece flag, then data behind an int length.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One piece of an upload: the authorised session, the piece index and its bytes.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FileUploadDataReqDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.FileUploadDataReq;

    private String authSeq;
    private int fileIndex;
    private boolean lastPiece;
    private byte[] data;

    @Override
    protected void selfToBytes(ByteArrayBuf buf) {
        super.selfToBytes(buf);
        buf.writeShortString(authSeq);
        buf.writeInt(fileIndex);
        buf.writeBoolean(lastPiece);
        // A length of -1 marks null data, so null and an empty piece read back differently.
        buf.writeInt(data == null ? -1 : data.length);
        if (data != null) {
            buf.writeBytes(data);
        }
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf buf) {
        super.selfFromBytes(buf);
        this.authSeq = buf.readShortString();
        this.fileIndex = buf.readInt();
        this.lastPiece = buf.readBoolean();
        int len = buf.readInt();
        // Any negative length is read as null data.
        this.data = len < 0 ? null : new byte[len];
        if (data != null) {
            buf.readBytes(data);
        }
    }

    @Override
    protected int objBytesLen() {
        // Starts the writer with the piece's length plus 64 bytes on top of the base size, so the
        // piece's bytes usually fit without the array being regrown.
        return super.objBytesLen() + 64 + (data == null ? 0 : data.length);
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
