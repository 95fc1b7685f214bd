/*
 * Hashes a string through a new Md5Alg on each call. A null text throws in getBytes.
 */
package com.velrator.file.common.utils;

import com.velrator.file.common.scrt.Md5Alg;

import java.nio.charset.StandardCharsets;

public class MD5Util {

    /** MD5 of the UTF-8 text, 32 lower-case hex characters. */
    public static String md5(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Md5Alg md5 = new Md5Alg();
        md5.update(bytes, 0, bytes.length);
        return md5.digestAndString();
    }
}
