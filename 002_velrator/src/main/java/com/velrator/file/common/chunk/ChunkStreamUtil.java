/*
 * Reads one length-prefixed chunk from a stream into memory and returns the 4 length bytes
 * followed by exactly that many body bytes, which is the array shape StreamChunk.fromBytes parses.
 */
package com.velrator.file.common.chunk;

import com.velrator.file.utils.BytesUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * chunk方式传输 流式对象工具类
 */
public class ChunkStreamUtil {
    /**
     * 从输入流中读一个完整的chunk字节流
     */
    public static byte[] readChunk(InputStream in) throws IOException {

        byte[] lenBytes = new byte[4];
        IOUtils.readFully(in,lenBytes);
        int total = BytesUtil.bytes2Int(lenBytes);
        // The upper bound keeps total plus the 4 prefix bytes within int range. A negative value
        // can only come from a corrupt header.
        if (total < 0 || total > Integer.MAX_VALUE - 4) {
            throw new IOException("invalid chunk length: " + total);
        }

        // Capacity and buffer are capped at 8192, so a large declared length is not allocated up
        // front. When total is 0 the buffer is empty, the loop is skipped, and only the prefix is
        // returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(total, 8192) + 4);
        out.write(lenBytes);
        byte[] buffer = new byte[Math.min(total, 8192)];
        int remaining = total;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(remaining, buffer.length));
            if (n < 0) {
                throw new EOFException("Length to read: " + total + " actual: " + (total - remaining));
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
