/*
 * Encodes the request as four short strings after the base fields: uid, passwd, client list
 * version, then API version. selfFromBytes reads them back in the same order, so the two methods
 * must change together. getChunkType binds the body to NodeListReq, which FtpConnector.readDto
 * checks before it decodes anything.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Asks a node for the data-node list: the user, the MD5 of its password, the list version the
 * client holds and its API version.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class NodeListReqDto extends BaseBusiDto {
    public static final ChunkType chunkType = ChunkType.NodeListReq;

    private String uid;
    private String passwd;
    private String clientNodelistVersion;
    private String clientApiVersion;

    @Override
    protected void selfToBytes(ByteArrayBuf buf) {
        super.selfToBytes(buf);
        buf.writeShortString(uid);
        buf.writeShortString(passwd);
        buf.writeShortString(clientNodelistVersion);
        buf.writeShortString(clientApiVersion);
    }

    @Override
    protected void selfFromBytes(ByteArrayBuf buf) {
        super.selfFromBytes(buf);
        this.uid = buf.readShortString();
        this.passwd = buf.readShortString();
        this.clientNodelistVersion = buf.readShortString();
        this.clientApiVersion = buf.readShortString();
    }

    @Override
    protected int objBytesLen() {
        // A fixed 200 is added to the base estimate and is shared by all four strings.
        return super.objBytesLen() + 200;
    }

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
