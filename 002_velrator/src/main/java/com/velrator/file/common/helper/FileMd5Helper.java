package com.velrator.file.common.helper;

import com.velrator.file.common.scrt.Md5Alg;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileMd5Helper {

    /** Feeds the first position bytes of the file into md5; the file pointer ends at position. */
    public static void md5(RandomAccessFile raf, long position, Md5Alg md5) throws IOException {
        raf.seek(0);
        byte[] buffer = new byte[64 * 1024];
        long remaining = position;
        while (remaining > 0) {
            int n = raf.read(buffer, 0, (int) Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new IOException("file shorter than " + position);
            }
            md5.update(buffer, 0, n);
            remaining -= n;
        }
    }
}
