/*
 * Runs SM4 in ECB mode through BouncyCastle for both directions, taking the padding choice and the
 * direction from an SM4_Context.
 */
package com.velrator.sdk.gm.gmnew;

import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM4 in ECB mode with a 16-byte key; SM4_Context's defaults give the mode (1 encrypts) and the
 * PKCS#7 padding.
 */
public class SM4Utils {

    static {
        // Needed for the "BC" name passed to Cipher.getInstance.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] encryptData_ECB(byte[] key, byte[] data) throws Exception {
        return crypt(new SM4_Context(), key, data);
    }

    public static byte[] decryptData_ECB(byte[] key, byte[] data) throws Exception {
        SM4_Context ctx = new SM4_Context();
        // Any mode other than 1 decrypts, so setting 0 here switches the shared crypt path to
        // decryption.
        ctx.mode = 0;
        return crypt(ctx, key, data);
    }

    /**
     * SecretKeySpec takes the key bytes as given; the SM4 cipher rejects a key that is not 16
     * bytes at init.
     */
    private static byte[] crypt(SM4_Context ctx, byte[] key, byte[] data) throws Exception {
        // With isPadding false, input must be a multiple of 16 bytes or doFinal fails.
        Cipher cipher = Cipher.getInstance(ctx.isPadding ? "SM4/ECB/PKCS7Padding" : "SM4/ECB/NoPadding", "BC");
        cipher.init(ctx.mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "SM4"));
        return cipher.doFinal(data);
    }
}
