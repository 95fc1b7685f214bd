package com.velrator.sdk.gm;

public class SM4Utils {

    /** SM4 ECB with PKCS#7 padding. */
    public static byte[] decrypt_Ecb(byte[] data, byte[] key) throws Exception {
        return com.velrator.sdk.gm.gmnew.SM4Utils.decryptData_ECB(key, data);
    }
}
