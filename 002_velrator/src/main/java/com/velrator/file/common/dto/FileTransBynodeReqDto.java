/*
 * Reuses the upload data request's fields and encoding, changing only the chunk type to
 * TransFileBynodeReq.
 */
package com.velrator.file.common.dto;

import com.velrator.file.common.chunk.ChunkType;

public class FileTransBynodeReqDto extends FileUploadDataReqDto {
    public static final ChunkType chunkType = ChunkType.TransFileBynodeReq;

    @Override
    public ChunkType getChunkType() {
        return chunkType;
    }
}
