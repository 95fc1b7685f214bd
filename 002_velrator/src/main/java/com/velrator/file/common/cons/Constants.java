/*
 * Holds two lookup enums: Protocol pairs each constant with a lowercase scheme key, and
 * EncryptionMode pairs each algorithm with an integer code and a text label.
 */
package com.velrator.file.common.cons;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class Constants {

    public enum Protocol {
        HTTP("http"),
        HTTPS("https"),

        ;

        private final String key;

        Protocol(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Compares case-insensitively against every Protocol key, so "HTTPS" and "https" both
         * return true; a null argument returns false because StringUtils.equalsIgnoreCase treats
         * null as unequal to a non-null key.
         */
        public static boolean isInclude(String protocol) {
            return Arrays.stream(values()).anyMatch(e -> StringUtils.equalsIgnoreCase(e.key, protocol));
        }
    }
    public enum EncryptionMode {
        MD5(1, "MD5加解密"),
        SM2(2, "SM2加解密"),
        SM3(3, "SM3加解密"),
        SM4(4, "SM4加解密"),
        ;

        private final int key;
        private final String value;

        EncryptionMode(int key, String value) {
            this.key = key;
            this.value = value;
        }

        public int getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

    }
}
