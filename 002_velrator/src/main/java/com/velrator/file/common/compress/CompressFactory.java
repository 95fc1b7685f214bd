/*
 * Picks a Compressor by flag, ignoring case: "gzip" uses the JDK GZIP streams and "snappy" a
 * SnappyCompressor. Any other flag, null included, throws IllegalArgumentException. Both
 * compressors are static instances shared by all callers.
 */
package com.velrator.file.common.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Compression by flag: "gzip" or "snappy".
 */
public class CompressFactory {

    private static final Compressor SNAPPY = new SnappyCompressor();

    private static final Compressor GZIP = new Compressor() {
        @Override
        public byte[] compress(byte[] src) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the GZIP stream before toByteArray writes its trailer; reading the bytes out
            // before the close would miss it.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(src);
            }
            return out.toByteArray();
        }

        @Override
        public byte[] decompress(byte[] src) throws IOException {
            // Reads to the end of the stream, so the whole decompressed piece is held in memory.
            try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(src))) {
                return IOUtils.toByteArray(gzip);
            }
        }
    };

    public static byte[] compress(byte[] src, String flag) throws Exception {
        return find(flag).compress(src);
    }

    public static byte[] decompress(byte[] src, String flag) throws Exception {
        return find(flag).decompress(src);
    }

    private static Compressor find(String flag) {
        if ("gzip".equalsIgnoreCase(flag)) {
            return GZIP;
        }
        if ("snappy".equalsIgnoreCase(flag)) {
            return SNAPPY;
        }
        throw new IllegalArgumentException("unknown compress flag: " + flag);
    }
}
