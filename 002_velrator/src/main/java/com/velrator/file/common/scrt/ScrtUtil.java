package com.velrator.file.common.scrt;

import java.util.Base64;

/**
 * Keeps a value (the MD5 in .dcfscfg) out of plain sight: triple DES under the transfer files' own
 * key, then Base64. null stays null.
 */
public class ScrtUtil {

    private static final byte[] KEY = "fts-transfer-config-key!".getBytes(Des.charset);

    public static String encryptEsb(String value) throws Exception {
        return value == null ? null : Base64.getEncoder().encodeToString(Des.encrypt(value.getBytes(Des.charset), KEY));
    }

    public static String decryptEsb(String value) throws Exception {
        return value == null ? null : new String(Des.decrypt(Base64.getDecoder().decode(value), KEY), Des.charset);
    }
}
