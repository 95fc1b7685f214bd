/*
 * Runs a fixed encoded string through Utils.decryptByBASE64 and SM4Utils.decrypt_Ecb with a
 * 16-byte key, then prints the result as text.
 */
package com.velrator.sdk.gm;

public class GmTest {

    public static void main(String[] args) throws Exception {
        String data = "SC1QSSM7aMAVyH2YCYqvXQ==";
        String key = "1234567890123456";
        System.out.println(new String(SM4Utils.decrypt_Ecb(Utils.decryptByBASE64(data), key.getBytes())));
    }
}
