/*
 * Signs and verifies with SM3withSM2 and encrypts or decrypts with SM2, through BouncyCastle.
 * Every call builds its own Signature or Cipher, so no state is shared between calls or threads.
 */
package com.velrator.sdk.gm;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;

import javax.crypto.Cipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2 signatures (SM3withSM2, DER encoded) and SM2 public-key encryption.
 */
public class SM2Utils {

    static {
        // Needed because each getInstance below names the "BC" provider; adding the same provider
        // again has no effect.
        Security.addProvider(new BouncyCastleProvider());
    }

    public static byte[] signByPrivateKey(byte[] data, PrivateKey privateKey) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", "BC");
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    /**
     * Returns false for a signature that does not match.
     */
    public static boolean verifyByPublicKey(byte[] data, PublicKey publicKey, byte[] sign) throws Exception {
        Signature signature = Signature.getInstance("SM3withSM2", "BC");
        signature.initVerify(publicKey);
        signature.update(data);
        // A SignatureException, as from a signature that is not valid DER, also gives false
        // instead of an error; wrong key types or a missing provider still throw.
        try {
            return signature.verify(sign);
        } catch (java.security.SignatureException e) {
            return false;
        }
    }

    /**
     * The ciphertext comes back in the provider's default SM2 layout, so decrypt must be run with
     * the same provider.
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("SM2", "BC");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] data, PrivateKey privateKey) throws Exception {
        Cipher cipher = Cipher.getInstance("SM2", "BC");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(data);
    }
}
