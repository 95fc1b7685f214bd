/*
 * Implements Compressor with the Snappy library and logs the input and output sizes at debug
 * level.
 */
package com.velrator.file.common.compress;

import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import org.xerial.snappy.Snappy;

/**
 * Snappy 压缩工具类
 */
public class SnappyCompressor implements Compressor {

    private static final Logger log = LoggerFactory.getLogger(SnappyCompressor.class);

    @Override
    public byte[] compress(byte[] src) throws Exception {
        // A null src fails here with NullPointerException before Snappy is called.
        int srcLength = src.length;

        byte[] compressBytes = Snappy.compress(src);

        log.debug("数据压缩完成#压缩前数据字节数：{}#压缩后数据字节数：{}",srcLength,compressBytes.length);

        return compressBytes;
    }

    @Override
    public byte[] decompress(byte[] src)throws Exception  {
        int srcLength = src.length;

        // Expects Snappy-compressed input, such as the output of compress.
        byte[] decompressBytes = Snappy.uncompress(src);

        log.debug("数据解压完成#解压前数据字节数：{}#解压后数据字节数：{}",srcLength,decompressBytes.length);

        return decompressBytes;
    }
}
