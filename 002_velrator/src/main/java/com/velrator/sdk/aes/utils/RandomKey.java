package com.velrator.sdk.aes.utils;

import java.security.SecureRandom;

public class RandomKey {

    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random key of len letters and digits, one byte each, so it serves as a key of len bytes.
     */
    public static byte[] getKey(int len) {
        byte[] key = new byte[len];
        for (int i = 0; i < len; i++) {
            key[i] = (byte) CHARS.charAt(RANDOM.nextInt(CHARS.length()));
        }
        return key;
    }
}
