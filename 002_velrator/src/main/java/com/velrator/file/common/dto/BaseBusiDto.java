package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

import lombok.Data;

/**
 * A business object carried in a StreamChunk of its ChunkType. The base fields (errCode, errMsg)
 * come first on the wire, then each subclass's own fields, in the order its selfToBytes writes
 * them.
 */
@Data
public abstract class BaseBusiDto {

    /** "000000" when the peer succeeded, else an FTSE code. */
    private String errCode;
    private String errMsg;

    public abstract ChunkType getChunkType();

    /** A short description for logs: the chunk type and the error code. */
    public String getTags() {
        return getChunkType() + "#" + errCode;
    }

    protected void selfToBytes(ByteArrayBuf byteArrayBuf) {
        byteArrayBuf.writeShortString(errCode);
        byteArrayBuf.writeShortString(errMsg);
    }

    protected void selfFromBytes(ByteArrayBuf byteArrayBuf) {
        this.errCode = byteArrayBuf.readShortString();
        this.errMsg = byteArrayBuf.readShortString();
    }

    /** The size the writer starts with; the buffer grows past it when the strings are longer. */
    protected int objBytesLen() {
        return 64;
    }

    public byte[] toBytes() {
        ByteArrayBuf buf = ByteArrayBuf.wrap2Write(new byte[objBytesLen()]);
        selfToBytes(buf);
        return buf.toBytes();
    }

    /** Reads this object's fields from bytes that toBytes made; returns this. */
    public <T extends BaseBusiDto> T fromBytes(byte[] bytes) {
        selfFromBytes(ByteArrayBuf.wrap2Read(bytes));
        @SuppressWarnings("unchecked")
        T self = (T) this;
        return self;
    }
}
