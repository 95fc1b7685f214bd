/*
 * crypt builds a new Cipher on every call, so encrypt and decrypt share no state between calls. A
 * key DESede rejects fails in init, and data encrypted under another key makes doFinal throw on
 * decrypt.
 */
package com.velrator.file.common.scrt;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS#5 padding) under a 24-byte key such as DesKeyHelper.convert
 * makes.
 */
public class Des {

    /**
     * The charset callers use to turn text into bytes before encrypting and back after decrypting.
     */
    public static final Charset charset = Charset.forName("UTF-8");

    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "DESede"));
        return cipher.doFinal(data);
    }
}
