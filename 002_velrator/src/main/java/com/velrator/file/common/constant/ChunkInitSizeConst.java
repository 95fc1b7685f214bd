package com.velrator.file.common.constant;

/**
 * Each size is 512 KiB plus 100 bytes: 524,288 + 100 = 524,388.
 */
public class ChunkInitSizeConst {
    /**
     * 下载端 分配接收缓存 的初始 chunkSize
     */
    public static final int DownloadDataChunkSize = 512 * 1024 + 100;

    /**
     * 上传端 分配接收缓存 的初始 chunkSize
     */
    public static final int UploadDataChunkSize = 512 * 1024 + 100;

    /**
     * 文件数据块 最大 字节长度.
     */
    public static final int FileDataChunkSize = 512 * 1024 + 100;
}
