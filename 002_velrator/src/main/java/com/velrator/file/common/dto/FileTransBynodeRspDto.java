/*
 * Reuses the upload data response's fields and encoding, changing only the chunk type to
 * TransFileBynodeRsp.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.chunk.ChunkType;

public class FileTransBynodeRspDto extends FileUploadDataRspDto {
    public static final ChunkType chunkType = ChunkType.TransFileBynodeRsp;

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
