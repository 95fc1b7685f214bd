package com.velrator.sdk.gm;

import java.util.Base64;

public class Utils {

    public static String encryptByBASE64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decryptByBASE64(String data) {
        return Base64.getMimeDecoder().decode(data);
    }

    /** Base64 for certificate (CFCA) mode; the same encoding. */
    public static String CFCAEncryptByBASE64(byte[] data) {
        return encryptByBASE64(data);
    }

    public static byte[] CFCADecryptByBASE64(String data) {
        return decryptByBASE64(data);
    }

    /** Left-pads str with '0' to maxLength, then keeps its first maxLength characters. */
    public static String patchHexString(String str, int maxLength) {
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < maxLength; i++) {
            sb.append('0');
        }
        return sb.append(str).substring(0, maxLength);
    }
}
