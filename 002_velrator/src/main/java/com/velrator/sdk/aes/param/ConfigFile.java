/*
 * Turns a parsed JSON configuration into per-key settings held in two static maps. readAPIConf
 * walks the "api" array into ApiConfigBean entries keyed by appKey, and readFileConf walks the
 * "file" array into FileConfigBean entries keyed by uid. An entry missing a required field is
 * skipped, absent optional fields take the class defaults, and a finished bean replaces any
 * earlier bean under the same key. Neither method clears its map, so repeated calls add to what
 * earlier calls stored, and each returns true only when its map is non-empty after the loop.
 */
package com.velrator.sdk.aes.param;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.velrator.sdk.aes.utils.CommonUtil;
import com.velrator.sdk.aes.utils.LocalAddressUtil;
import com.velrator.system.logging.LoggerManager;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static state. Both maps are public volatile fields, but volatile covers only the map
 * references; entries go into plain TreeMaps, so keys iterate in sorted string order.
 */
public class ConfigFile {
    /**
     * 默认文件服务器地址(公网域名)
     */
    private static final String defaultPublicFileUrl = "https://file.openapi.example/gateway/api";
    /**
     * 默认中台服务器地址(公网域名)
     */
    private static final String defaultPublicUrl = "https://api.openapi.example/gateway/api";
    /**
     * 默认网络连接超时时间-连接超时(毫秒)
     */
    private static final int defaultConnectTimeout = 10000;
    /**
     * 默认网络连接超时时间-读取超时(毫秒)
     */
    private static final int defaultReadTimeout = 30000;
    /**
     * 默认商户名
     */
    private static final String defaultMerchantName = "";
    /**
     * 默认子商户名
     */
    private static final String defaultSubMerchantName = "";
    /**
     * 默认子商户号
     */
    private static final String defaultSubMerchantId = "";

    /**
     * 默认是否使用代理开关
     */
    private static final boolean defaultIsProxy = false;

    /**
     * 默认代理IP,仅当使用代理的时候有效
     */
    private static final String defaultProxyIp = "";

    /**
     * 默认代理端口,仅当使用代理的时候有效
     */
    private static final int defaultProxyPort = 80;


    //文件默认服务地址
    private static final String fileDefaultPublicFileUrl = "https://file.openapi.example";
    //文件默认网络连接超时时间-连接超时(秒)
    private static final int fileDefaultConnectTimeout = 8;
    //文件默认ip地址=当前机器的ip
    private static final String fileDefaultClientIp = LocalAddressUtil.getIpAddress();
    //文件默认api版本号
    private static final String fileDefaultApiVersion = "1.7.0";
    /**
     * 日志输出时过滤私钥密码和文件服务密码
     */
    private static final PropertyFilter SECRET_FILTER =
            (object, name, value) -> !"merchantPrivateKeyPwd".equals(name) && !"passwd".equals(name);
    /**
     * 配置项 （key为appKey）Map存储
     */
    public static volatile Map<String, ApiConfigBean> apiConfigBeanMap = new TreeMap<>();

    /**
     * 配置项文件接口 （key为uid）Map存储
     */
    public static volatile Map<String, FileConfigBean> fileConfigBeanMap = new TreeMap<>();

    /**
     * 读取初始化加载的配置文件api信息
     *
     * @return 是否至少成功读取一条配置
     */
    public static boolean readAPIConf(JSONObject config) {
        // A null config returns false before any logging or map change.
        if (config == null) {
            LoggerManager.nbsdkLogger.error("读取API配置信息异常,配置为null");
            return false;
        }

        // SECRET_FILTER drops any property named merchantPrivateKeyPwd or passwd wherever it
        // appears, so the passwords in both the api and file sections stay out of this log line.
        LoggerManager.nbsdkLogger.debug("解析配置信息:{}", JSON.toJSONString(config, SECRET_FILTER));

        //最外层判空处理
        if (!config.containsKey("api") || null == config.get("api")) {
            LoggerManager.nbsdkLogger.error("读取API配置信息异常,配置信息API为null");
            return false;
        }

        Object api = config.get("api");
        // A present value of any other type, such as a single object instead of an array, fails
        // the whole read rather than being treated as one entry.
        if (!(api instanceof JSONArray)) {
            LoggerManager.nbsdkLogger.error("读取基础配置信息异常,API配置格式异常,非jsonArray");
            return false;
        }

        // The catch covers the whole loop: an element that is not a JSON object fails its cast,
        // and any exception stops the loop and returns false, while beans already put into the map
        // stay there.
        try {
            //读取的多app信息
            JSONArray apiConf = (JSONArray) api;
            Iterator<Object> iterator = apiConf.stream().iterator();

            while (iterator.hasNext()) {
                JSONObject dataConf = (JSONObject) iterator.next();
                LoggerManager.nbsdkLogger.debug("读取配置:{}", JSON.toJSONString(dataConf, SECRET_FILTER));

                String appKey = dataConf.getString("appKey");
                LoggerManager.nbsdkLogger.debug("读取配置appKey:{}", appKey);
                if (CommonUtil.isEmpty(appKey)) {
                    LoggerManager.nbsdkLogger.debug("缺少唯一标志appKey，跳过读取");
                    continue;
                }
                ApiConfigBean apiConfigBean = new ApiConfigBean();

                apiConfigBean.setAppKey(appKey);

                //can't null
                String platfromPublicKeyPath = dataConf.getString("platfromPublicKeyPath");
                // Required fields are checked in the order appKey, platfromPublicKeyPath,
                // merchantPrivateKeyPath, merchantPrivateKeyPwd; the first empty one skips the
                // entry, and the half-filled bean never reaches the map.
                if (CommonUtil.isEmpty(platfromPublicKeyPath)) {
                    LoggerManager.nbsdkLogger.debug("缺少关键配置platfromPublicKeyPath，跳过读取");
                    continue;
                }
                apiConfigBean.setPlateformPublicKeyPath(platfromPublicKeyPath);

                String merchantPrivateKeyPath = dataConf.getString("merchantPrivateKeyPath");
                if (CommonUtil.isEmpty(merchantPrivateKeyPath)) {
                    LoggerManager.nbsdkLogger.debug("缺少关键配置merchantPrivateKeyPath，跳过读取");
                    continue;
                }
                apiConfigBean.setMerchantPrivateKeyPath(merchantPrivateKeyPath);

                String merchantPrivateKeyPwd = dataConf.getString("merchantPrivateKeyPwd");
                if (CommonUtil.isEmpty(merchantPrivateKeyPwd)) {
                    LoggerManager.nbsdkLogger.debug("缺少关键配置merchantPrivateKeyPath，跳过读取");
                    continue;
                }
                apiConfigBean.setMerchantPrivateKeyPwd(merchantPrivateKeyPwd);

                /**********以下均有默认值，没有key使用默认值****************/
                if (dataConf.containsKey("isProxy")) {
                    boolean isProxy = dataConf.getBooleanValue("isProxy");
                    LoggerManager.nbsdkLogger.debug("读取配置isProxy:{}", isProxy);
                    apiConfigBean.setProxy(isProxy);
                } else {
                    apiConfigBean.setProxy(defaultIsProxy);
                }

                // With proxy on, proxyIp must be non-empty and the proxyPort key must exist, or
                // the whole entry is skipped; with proxy off neither is read and the bean keeps
                // its own values for them.
                if (apiConfigBean.isProxy()) {
                    String proxyIp = dataConf.getString("proxyIp");
                    if (CommonUtil.isEmpty(proxyIp)) {
                        LoggerManager.nbsdkLogger.debug("代理模式开关为true，缺少关键配置proxyIp，跳过读取");
                        continue;
                    }
                    apiConfigBean.setProxyIp(proxyIp);

                    if (!dataConf.containsKey("proxyPort")) {
                        LoggerManager.nbsdkLogger.debug("代理模式开关为true，缺少关键配置proxyIp，跳过读取");
                        continue;
                    }
                    // Only key presence is checked, so a proxyPort present with null gives port 0.
                    int proxyPort = dataConf.getIntValue("proxyPort");
                    apiConfigBean.setProxyPort(proxyPort);
                }

                String publicUrl = dataConf.getString("publicUrl");
                // An empty or missing publicUrl falls back to the public gateway default.
                apiConfigBean.setPublicUrl(CommonUtil.isEmpty(publicUrl) ? defaultPublicUrl : publicUrl);

                // getIntValue runs before the presence check, so the two cases differ: a missing
                // connectTimeout gives 10000 ms, while a key present with null gives 0.
                // readTimeout works the same way with 30000 ms.
                int connectTimeout = dataConf.getIntValue("connectTimeout");
                apiConfigBean.setConnectTimeout(!dataConf.containsKey("connectTimeout") ? defaultConnectTimeout : connectTimeout);
                int readTimeout = dataConf.getIntValue("readTimeout");
                apiConfigBean.setReadTimeout(!dataConf.containsKey("readTimeout") ? defaultReadTimeout : readTimeout);

                String merchantName = dataConf.getString("merchantName");
                // The three merchant fields default to empty strings, so they are never null on
                // the bean.
                apiConfigBean.setMerchantName(CommonUtil.isEmpty(merchantName) ? defaultMerchantName : merchantName);

                String subMerchantName = dataConf.getString("subMerchantName");
                apiConfigBean.setSubMerchantName(CommonUtil.isEmpty(subMerchantName) ? defaultSubMerchantName : subMerchantName);

                String subMerchantId = dataConf.getString("subMerchantId");
                apiConfigBean.setSubMerchantId(CommonUtil.isEmpty(subMerchantId) ? defaultSubMerchantId : subMerchantId);

                // certed is read only when present. getBoolean returns a Boolean, so a present
                // null value fails unboxing and the catch ends the whole read with false; when the
                // key is absent, the bean keeps its own default.
                if (dataConf.containsKey("certed")) {
                    boolean certed = dataConf.getBoolean("certed");
                    apiConfigBean.setCerted(certed);
                }
                // certModesc follows certed: true gives "java-CFCA", otherwise "java".
                apiConfigBean.setCertModesc(apiConfigBean.isCerted() ? "java-CFCA" : "java");

                // The factory is built from the key paths and password set above, so it must come
                // after them. An exception from it is caught below and ends the read, leaving
                // earlier entries in the map.
                KeyStoreFactory keyStoreFactory = new KeyStoreFactory(
                        apiConfigBean.isCerted(),
                        apiConfigBean.getMerchantPrivateKeyPath(),
                        apiConfigBean.getMerchantPrivateKeyPwd(),
                        apiConfigBean.getPlateformPublicKeyPath());
                apiConfigBean.setKeyStoreFactory(keyStoreFactory);

                LoggerManager.nbsdkLogger.debug("单条配置读取成功appKey:{}  config:{}", appKey, apiConfigBean.toString());

                // A later entry with the same appKey replaces the earlier bean.
                apiConfigBeanMap.put(apiConfigBean.getAppKey(), apiConfigBean);
                LoggerManager.nbsdkLogger.debug("当前容器渠道信息个数为: {}", apiConfigBeanMap.size());
            }

            // The size counts the whole static map, so beans from an earlier call make this check
            // pass even when every entry in this call was skipped.
            if (apiConfigBeanMap.size() < 1) {
                LoggerManager.nbsdkLogger.debug("无用户配置读取成功，请检查配置文件信息");
                return false;
            }

        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("解析配置失败,迭代数组异常", e);
            return false;
        }
        LoggerManager.nbsdkLogger.debug("用户api配置读取成功...");
        return true;
    }


    /**
     * 读取初始化加载的配置文件file信息
     *
     * @return 是否至少成功读取一条配置
     */
    public static boolean readFileConf(JSONObject config) {
        // Applies the same outer checks as readAPIConf to the "file" key: a null config, a missing
        // or null value, or a non-array value each return false.
        if (config == null) {
            LoggerManager.nbsdkLogger.error("读取file配置信息异常,配置为null");
            return false;
        }

        LoggerManager.nbsdkLogger.debug("解析配置信息:{}", JSON.toJSONString(config, SECRET_FILTER));

        //最外层判空处理
        if (!config.containsKey("file") || null == config.get("file")) {
            LoggerManager.nbsdkLogger.error("读取file配置信息异常,配置信息file为null");
            return false;
        }

        Object file = config.get("file");
        if (!(file instanceof JSONArray)) {
            LoggerManager.nbsdkLogger.error("读取基础配置信息异常,file配置格式异常,非jsonArray");
            return false;
        }

        try {
            //读取的多渠道信息
            JSONArray fileConf = (JSONArray) file;
            // Same catch rule as readAPIConf: a non-object element or any exception returns false
            // and keeps the beans already stored.
            Iterator<Object> iterator = fileConf.stream().iterator();

            while (iterator.hasNext()) {
                JSONObject dataConf = (JSONObject) iterator.next();
                String uid = dataConf.getString("uid");
                // uid and passwd are both required; either one empty or missing skips the entry.
                if (StringUtils.isEmpty(uid)) {
                    LoggerManager.nbsdkLogger.debug("缺少唯一标志uid，跳过读取");
                    continue;
                }
                FileConfigBean fileConfigBean = new FileConfigBean();

                fileConfigBean.setUid(uid);

                String passwd = dataConf.getString("passwd");
                if (StringUtils.isEmpty(passwd)) {
                    LoggerManager.nbsdkLogger.debug("缺少唯一标志passwd，跳过读取");
                    continue;
                }
                fileConfigBean.setPasswd(passwd);

                String publicFileUrl = dataConf.getString("publicFileUrl");
                // An empty or missing publicFileUrl falls back to the file-service default.
                fileConfigBean.setPublicFileUrl(StringUtils.isEmpty(publicFileUrl) ? fileDefaultPublicFileUrl : publicFileUrl);

                // A present but null "isProxy" reads as false. proxyIp and proxyPort are not
                // checked, so a missing port gives 0.
                if (dataConf.containsKey("isProxy") && dataConf.getBooleanValue("isProxy")) {
                    fileConfigBean.setProxy(dataConf.getBoolean("isProxy"));
                    fileConfigBean.setProxyIp(dataConf.getString("proxyIp"));
                    fileConfigBean.setProxyPort(dataConf.getIntValue("proxyPort"));
                }
                // Timeouts are set only when their key exists, otherwise the bean keeps 10000 and
                // 60000 ms; a key present with null sets 0.
                if (dataConf.containsKey("connectTimeout")) {
                    fileConfigBean.setConnectTimeout(dataConf.getIntValue("connectTimeout"));
                }
                if (dataConf.containsKey("readTimeout")) {
                    fileConfigBean.setReadTimeout(dataConf.getIntValue("readTimeout"));
                }

                //clientIp为空或为本机回环地址时取当前机器ip
                String clientIp = dataConf.getString("clientIp");
                if (StringUtils.isEmpty(clientIp) || "127.0.0.1".equalsIgnoreCase(clientIp)) {
                    // The local address is looked up again for each entry that needs it.
                    clientIp = LocalAddressUtil.getIpAddress();
                }
                fileConfigBean.setClientIp(clientIp);

                String apiVersion = dataConf.getString("apiVersion");
                // An empty or missing apiVersion becomes "1.7.0".
                fileConfigBean.setApiVersion(StringUtils.isEmpty(apiVersion) ? fileDefaultApiVersion : apiVersion);

                // SECRET_FILTER removes passwd from the logged bean.
                LoggerManager.nbsdkLogger.debug("单条配置读取成功appKey:{}  config:{}", uid, JSON.toJSONString(fileConfigBean, SECRET_FILTER));

                // A later entry with the same uid replaces the earlier bean.
                fileConfigBeanMap.put(fileConfigBean.getUid(), fileConfigBean);
                LoggerManager.nbsdkLogger.debug("当前容器渠道信息个数为: {}", fileConfigBeanMap.size());
            }

            // Counts the whole static map, so file entries stored by an earlier call also make
            // this check pass.
            if (fileConfigBeanMap.size() < 1) {
                LoggerManager.nbsdkLogger.debug("无用户配置读取成功，请检查配置文件信息");
                return false;
            }

        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("解析配置失败,迭代数组异常", e);
            return false;
        }
        LoggerManager.nbsdkLogger.debug("用户file配置读取成功...");
        return true;
    }
}
