/*
 * Returns the SM3 digest of a whole byte array in one call, with a new digest object each time.
 */
package com.velrator.sdk.gm;

import org.bouncycastle.crypto.digests.SM3Digest;

public class SM3Utils {

    /** The 32-byte SM3 digest. */
    public static byte[] hash(byte[] data) {
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        // The size comes from the digest itself, 32 bytes for SM3.
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
