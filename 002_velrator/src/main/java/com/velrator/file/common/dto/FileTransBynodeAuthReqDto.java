/*
 * Serializes a transfer request to and from a ByteArrayBuf and tags it with the TransBynodeAuthReq
 * chunk type. The request holds user, system, source-file, target and client fields. selfToBytes
 * writes the parent's fields and then this class's, and selfFromBytes reads them back in the same
 * sequence, so the two methods must always change together. Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.buffer.ByteArrayBuf;
import com.velrator.file.common.chunk.ChunkType;
import lombok.Data;

@Data
public class FileTransBynodeAuthReqDto extends BaseBusiDto{
    /**
     * This is a single static value shared by all instances, and getChunkType returns it so
     * callers can tell which DTO a chunk carries.
     */
    public static final ChunkType chunkType = ChunkType.TransBynodeAuthReq;
    private String uid;
    private String passwd;
    private String sysname;
    private String fileName;
    private String clientFileName;
    private long fileSize;
    private boolean fileRename;
    private String tranCode;
    private String clientNodelistVersion;
    private String vsysmap;
    private String targetSysname;
    private String targetFileName;
    private String lastRemoteFileName;
    private String clientIp;

    @Override protected void selfToBytes(ByteArrayBuf buf) {
        // Parent fields come first here, and selfFromBytes also calls super first, so both sides
        // stay aligned.
        super.selfToBytes(buf);
        // This write order is the wire format: fileSize, fileRename, then twelve short strings.
        // Reordering or adding a field breaks decoding unless selfFromBytes changes in the same
        // way.
        buf.writeLong(fileSize);
        buf.writeBoolean(fileRename);

        buf.writeShortString(uid);
        buf.writeShortString(passwd);
        buf.writeShortString(sysname);
        buf.writeShortString(fileName);
        buf.writeShortString(clientFileName);
        buf.writeShortString(tranCode);
        buf.writeShortString(vsysmap);
        buf.writeShortString(clientNodelistVersion);
        buf.writeShortString(lastRemoteFileName);

        buf.writeShortString(targetSysname);
        buf.writeShortString(targetFileName);

        buf.writeShortString(clientIp);
    }

    // extra buffer space reserved for this DTO's own fields
    @Override protected int objBytesLen() {
        return super.objBytesLen() + 350;
    }

    @Override protected void selfFromBytes(ByteArrayBuf buf) {
        super.selfFromBytes(buf);
        // These reads mirror selfToBytes exactly, field for field.
        this.fileSize = buf.readLong();
        this.fileRename = buf.readBoolean();

        this.uid = buf.readShortString();
        this.passwd = buf.readShortString();
        this.sysname = buf.readShortString();
        this.fileName = buf.readShortString();
        this.clientFileName = buf.readShortString();
        this.tranCode = buf.readShortString();
        this.vsysmap = buf.readShortString();
        this.clientNodelistVersion = buf.readShortString();
        this.lastRemoteFileName = buf.readShortString();

        this.targetSysname = buf.readShortString();
        this.targetFileName = buf.readShortString();

        this.clientIp= buf.readShortString();
    }

    @Override public ChunkType getChunkType() {
        return chunkType;
    }
}
