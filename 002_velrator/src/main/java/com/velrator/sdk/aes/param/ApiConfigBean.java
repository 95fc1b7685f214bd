/*
 * Holds one merchant's API settings: identity, endpoint, key-file paths and password, proxy,
 * timeouts, merchant names, certificate-mode switch and the KeyStoreFactory built from those
 * paths. Lombok's @Data supplies the accessors, equals and hashCode; the toString written here
 * replaces the one Lombok would generate.
 */
package com.velrator.sdk.aes.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 商户API配置 (key files named by path; certed selects certificate mode)
 */
@Data
public class ApiConfigBean implements Serializable {
    /** 商户身份标识 */
    private String appKey;
    /** API地址 */
    private String publicUrl;
    /** 平台公钥文件路径 (证书模式为平台证书) */
    private String plateformPublicKeyPath;
    /** 商户私钥文件路径 (证书模式为PKCS12文件) */
    private String merchantPrivateKeyPath;
    /** 商户私钥密码 */
    private String merchantPrivateKeyPwd;
    /** 是否使用代理 */
    private boolean proxy;
    /**
     * Proxy host and port, kept beside the proxy flag; a zero port is the int default when none is
     * set.
     */
    private String proxyIp;
    private int proxyPort;
    /** 连接、读取超时时间(毫秒) */
    private int connectTimeout;
    /**
     * Read timeout, in the same milliseconds as connectTimeout above.
     */
    private int readTimeout;
    /**
     * Merchant and sub-merchant naming fields, carried as plain strings with no checks in this
     * class.
     */
    private String merchantName;
    private String subMerchantName;
    private String subMerchantId;
    /** 证书模式 */
    private boolean certed;
    /** java 或 java-CFCA */
    private String certModesc;
    /** 密钥工厂 */
    private KeyStoreFactory keyStoreFactory;

    /** 私钥密码不输出明文 */
    @Override
    public String toString() {
        // A null password prints as null and any other value, even an empty string, prints as six
        // asterisks; keyStoreFactory prints with Object's toString, because KeyStoreFactory
        // defines none.
        return "ApiConfigBean{appKey='" + appKey + '\''
                + ", publicUrl='" + publicUrl + '\''
                + ", plateformPublicKeyPath='" + plateformPublicKeyPath + '\''
                + ", merchantPrivateKeyPath='" + merchantPrivateKeyPath + '\''
                + ", merchantPrivateKeyPwd='" + (merchantPrivateKeyPwd == null ? null : "******") + '\''
                + ", proxy=" + proxy
                + ", proxyIp='" + proxyIp + '\''
                + ", proxyPort=" + proxyPort
                + ", connectTimeout=" + connectTimeout
                + ", readTimeout=" + readTimeout
                + ", merchantName='" + merchantName + '\''
                + ", subMerchantName='" + subMerchantName + '\''
                + ", subMerchantId='" + subMerchantId + '\''
                + ", certed=" + certed
                + ", certModesc='" + certModesc + '\''
                + ", keyStoreFactory=" + keyStoreFactory
                + '}';
    }
}
