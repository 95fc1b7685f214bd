package com.velrator.file.common.scrt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A running MD5 digest, given out as lower-case hex.
 */
public class Md5Alg {

    private final MessageDigest digest;

    public Md5Alg() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] bytes, int offset, int len) {
        digest.update(bytes, offset, len);
    }

    /** Finishes the digest (and starts a new one) and returns it as 32 hex characters. */
    public String digestAndString() {
        StringBuilder sb = new StringBuilder(32);
        for (byte b : digest.digest()) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
