/*
 * One file-service setting per uid, filled by ConfigFile.readFileConf and stored in its
 * fileConfigBeanMap. Lombok @Data adds the setters, the remaining accessors, equals, hashCode and
 * toString, but skips any method written here by hand.
 */
package com.velrator.sdk.aes.param;

import java.io.Serializable;

import lombok.Data;

/**
 * 每个uid对应一套文件接口配置项
 */
@Data
public class FileConfigBean implements Serializable {

    /**
     * 渠道字段，用于区分不同业务渠道
     */
    public String uid;

    /**
     * 提供服务的远程服务地址,不传使用默认地址配置
     */
    public String publicFileUrl;

    /**
     * 当前机器ip
     */
    public String clientIp;

    /**
     * 远程密码，上送使用
     */
    public String passwd;

    /**
     * 报文版本号,默认值：1.7.0
     */
    public String apiVersion;


    // http配置
    /**
     * 是否使用代理
     */
    public boolean proxy = false;

    /**
     * 代理IP
     */
    public String proxyIp;

    /**
     * 代理端口
     */
    public int proxyPort;

    /**
     * 服务连接超时时间(默认10秒)
     */
    public int connectTimeout = 10000;

    /**
     * 服务响应超时时间(默认60秒)
     */
    public int readTimeout = 60000;

    public String getUid() {
        return uid;
    }

    public String getPublicFileUrl() {
        return publicFileUrl;
    }

    public String getClientIp() {
        return clientIp;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }

    public String getProxyIp() {
        return proxyIp;
    }

    public void setProxyIp(String proxyIp) {
        this.proxyIp = proxyIp;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    /**
     * The field defaults of 10000 and 60000 ms stay in force whenever readFileConf finds no
     * timeout key, and the proxy fields stay false, null and 0 unless isProxy is true.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}
