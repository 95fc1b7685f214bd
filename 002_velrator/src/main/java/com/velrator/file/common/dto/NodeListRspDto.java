package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The data-node list: nodesData is a JSON array of nodes (name, ip, ftpServPort), vsysmap a JSON
 * object from virtual to real system names, with the node's list version and API version.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NodeListRspDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.NodeListRsp;

    private String nodesData;
    private String serverNodelistVersion;
    private String vsysmap;
    private String serverApiVersion;

    @Override
    protected void selfToBytes(ByteArrayBuf buf) {
        super.selfToBytes(buf);
        buf.writeLongString(nodesData);
        buf.writeShortString(serverNodelistVersion);
        buf.writeLongString(vsysmap);
        buf.writeShortString(serverApiVersion);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf buf) {
        super.selfFromBytes(buf);
        this.nodesData = buf.readLongString();
        this.serverNodelistVersion = buf.readShortString();
        this.vsysmap = buf.readLongString();
        this.serverApiVersion = buf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        return super.objBytesLen() + 300;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
