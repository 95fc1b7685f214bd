package com.velrator.file.common.chunk;

/**
 * The kind of object a StreamChunk carries, one byte on the wire.
 */
public enum ChunkType {
    None(0),
    FileListReq(1),
    FileListRsp(2),
    FileListAuthRsp(3),
    TransBynodeAuthReq(4),
    TransFileBynodeReq(5),
    TransFileBynodeRsp(6),
    FileUploadDataReq(7),
    FileUploadDataRsp(8),
    NodeListReq(9),
    NodeListRsp(10),
    /** A FileMsgBean's head fields as JSON. */
    FileMsgHead(11),
    /** One piece of file content. */
    FileMsgCont(12);

    private final byte val;

    ChunkType(int val) {
        this.val = (byte) val;
    }

    public byte getVal() {
        return val;
    }

    /** The type with that value, None when there is none. */
    public static ChunkType find(byte val) {
        for (ChunkType type : values()) {
            if (type.val == val) {
                return type;
            }
        }
        return None;
    }
}
