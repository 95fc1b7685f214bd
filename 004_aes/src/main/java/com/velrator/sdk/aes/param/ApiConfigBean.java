/*
 * Holds one merchant's API settings: identity key, endpoint URLs, the platform public key and
 * merchant private key, timeouts in milliseconds, sub-merchant details, proxy settings and the
 * KeyStoreFactory built from the two keys. Lombok @Data generates the accessors used when the bean
 * is filled from configuration, and skips toString because one is written below.
 */
package com.velrator.sdk.aes.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 商户API配置
 *
 **/
@Data
public class ApiConfigBean implements Serializable {

    /** 商户身份标识 */
    public String appKey;

    /** API地址 */
    public String publicUrl;

    /** 文件上传地址 */
    public String fileUrl;

    /**平台给的公钥*/
    public String plateformPublicKey;
    /**商户私钥*/
    public String merchantPrivateKey;
    /** 连接超时时间(毫秒) */
    public int connectTimeout;

    /** 读取超时时间(毫秒) */
    public int readTimeout;

    /** 商户名称 */
    public String merchantName;

    /** 子商户名称 */
    public String subMerchantName;

    /** 子商户id */
    public String subMerchantId;

    /** 是否使用代理标识 */
    public boolean proxy;

    /** 代理ip */
    public String proxyIp;

    /** 代理port */
    public int proxyPort;
    /** 密钥工厂*/
    public KeyStoreFactory keyStoreFactory;

    /** 私钥不输出明文 */
    @Override
    public String toString() {
        // The private key prints as ****** when set and as null when absent, while the public key
        // and every other field print as they are.
        return "ApiConfigBean{appKey='" + appKey + '\''
                + ", publicUrl='" + publicUrl + '\''
                + ", fileUrl='" + fileUrl + '\''
                + ", plateformPublicKey='" + plateformPublicKey + '\''
                + ", merchantPrivateKey='" + (merchantPrivateKey == null ? null : "******") + '\''
                + ", connectTimeout=" + connectTimeout
                + ", readTimeout=" + readTimeout
                + ", merchantName='" + merchantName + '\''
                + ", subMerchantName='" + subMerchantName + '\''
                + ", subMerchantId='" + subMerchantId + '\''
                + ", proxy=" + proxy
                + ", proxyIp='" + proxyIp + '\''
                + ", proxyPort=" + proxyPort
                + ", keyStoreFactory=" + keyStoreFactory
                + '}';
    }

}
