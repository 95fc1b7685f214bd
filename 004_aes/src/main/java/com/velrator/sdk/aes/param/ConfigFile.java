/*
 * Parses a JSON configuration into two static registries: readAPIConf fills apiConfigBeanMap from
 * the "api" array, keyed by appKey, and readFileConf fills fileConfigBeanMap from the "file"
 * array, keyed by uid. Each array element is checked in turn; an element missing a required field
 * is skipped with a debug log, and optional fields fall back to the default constants. Both maps
 * are shared static state that these methods add to and never clear, so repeated calls merge with
 * earlier results and a repeated key replaces the earlier bean. Configuration JSON goes through
 * SECRET_FILTER before it is logged, so keys and passwords stay out of debug output.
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
 * 配置信息类 soft config bean
 *
 **/
public class ConfigFile {
    /** 默认api路径*/
    private static final String defaultPublicUrl = "https://api.bank.example/open/api";
    /** 默认公共文件服务路径*/
    private static final String defaultPublicFileUrl = "https://api.bank.example/open/api";

    /** 默认文件服务路径*/
    private static final String defaultFileUrl = "http://files.bank.example:9291/gateway/ws/TMSF/";
    /** 默认连接超时时间 */
    private static final int defaultConnectTimeout = 10000;
    /** 默认读取超时时间 */
    private static final int defaultReadTimeout = 30000;
    /** 默认商户名称 */
    private static final String defaultMerchantName = "";
    /** 默认子商户名称 */
    private static final String defaultSubMerchantName = "";
    /** 默认子商户id */
    private static final String defaultSubMerchantId = "";
    /** 默认不使用代理 */
    private static final boolean defaultIsProxy = false;
    /** 默认代理IP */
    private static final String defaultProxyIp = "";
    /** 默认代理端口 */
    private static final int defaultProxyPort = 80;
    /** 默认公共文件服务路径*/
    private static final String fileDefaultPublicFileUrl = "https://file.bank.example";
    /** 默认连接超时时间 */
    private static final int fileDefaultConnectTimeout = 8;
    /** 默认客户端ip */
    private static final String fileDefaultClientIp = LocalAddressUtil.getIpAddress();
    /**默认api版本*/
    private static final String fileDefaultApiVersion = "1.5.2";

    /** 日志输出时过滤私钥和密码 */
    private static final PropertyFilter SECRET_FILTER =
            (object, name, value) -> !"merchantPrivateKey".equals(name) && !"passwd".equals(name);

    /** api map */
    public static volatile Map<String, ApiConfigBean> apiConfigBeanMap = new TreeMap<String, ApiConfigBean>();

    /** file map */
    public static volatile Map<String, FileConfigBean> fileConfigBeanMap = new TreeMap<String, FileConfigBean>();


    /**
     * 读取api配置
     * @return 是否读取成功
     */
    public static boolean readAPIConf(JSONObject json) {
        // A null argument fails at once and leaves the maps untouched.
        if(json == null){
            LoggerManager.exceptionLogger.error("读取API配置信息异常,配置为null");
            return  false;
        }
        //解析 json文件
        LoggerManager.debugLogger.debug("解析配置信息:{}", JSON.toJSONString(json, SECRET_FILTER));
        //读取api配置
        if(!json.containsKey("api") || null == json.get("api")){
            // Both a missing key and an explicit JSON null under "api" end here with false.
            LoggerManager.exceptionLogger.error("读取API配置信息异常,配置信息API为null");
            return false;
        }
        Object obj = json.get("api");
        // The value must be a fastjson JSONArray; an object or a string under "api" is rejected
        // before any element is read.
        if(!(obj instanceof JSONArray)){
            LoggerManager.exceptionLogger.error("读取基础配置信息异常,API配置格式异常,非jsonArray");
            return false;
        }

        // Any exception while walking the array, such as an element that is not a JSON object
        // failing the cast below, ends the whole read with false, but beans already put into the
        // map by earlier elements stay there.
        try{
            JSONArray array = (JSONArray)obj;
            Iterator<Object> iterator = array.stream().iterator();
            while (iterator.hasNext()){
                JSONObject dataConf = (JSONObject)iterator.next();
                LoggerManager.debugLogger.debug("读取配置:{}", JSON.toJSONString(dataConf, SECRET_FILTER));
                //判断商户身份标识
                String appKey = dataConf.getString("appKey");
                LoggerManager.debugLogger.debug("读取配置appKey:{}", appKey);
                // A skipped element is not fatal: the loop goes on to the next one, and the method
                // only fails if the map ends up empty.
                if(CommonUtil.isEmpty(appKey)){
                    LoggerManager.debugLogger.debug("缺少唯一标志appKey，跳过读取");
                    continue;
                }
                ApiConfigBean apiConfigBean =  new ApiConfigBean();
                apiConfigBean.setAppKey(appKey);
                //判断公钥
                String plateformPublicKey = dataConf.getString("platfromPublicKey");
                // The input key is spelled "platfromPublicKey", unlike the bean field, so an
                // element that uses the field's spelling is read as missing and skipped.
                if(CommonUtil.isEmpty(plateformPublicKey)){
                    LoggerManager.debugLogger.debug("缺少关键配置platfromPublicKey，跳过读取");
                    continue;
                }
                apiConfigBean.setPlateformPublicKey(plateformPublicKey);
                //判断私钥
                String merchantPrivateKey = dataConf.getString("merchantPrivateKey");
                if(CommonUtil.isEmpty(merchantPrivateKey)){
                    LoggerManager.debugLogger.debug("缺少关键配置merchantPrivateKey，跳过读取");
                    continue;
                }
                apiConfigBean.setMerchantPrivateKey(merchantPrivateKey);
                //读取是否为代理模式
                if(dataConf.containsKey("isProxy"))
                {
                    // getBooleanValue yields false for a present but null value, so "isProxy":
                    // null behaves like an absent key.
                    boolean isProxy = dataConf.getBooleanValue("isProxy");
                    LoggerManager.debugLogger.debug("读取配置isProxy:{}", isProxy);
                    apiConfigBean.setProxy(isProxy);
                }else {
                    apiConfigBean.setProxy(false);
                }
                //代理模式ip
                if(apiConfigBean.isProxy()){
                    String proxyIp = dataConf.getString("proxyIp");
                    if(CommonUtil.isEmpty(proxyIp))
                    {
                        LoggerManager.debugLogger.debug("代理模式开关为true，缺少关键配置proxyIp，跳过读取");
                        continue;
                    }
                    apiConfigBean.setProxyIp(proxyIp);
                    //代理模式port
                    if(dataConf.containsKey("proxyPort"))
                    {
                        // Only the presence of the key is checked, so a null proxyPort value
                        // becomes port 0 through getIntValue.
                        int proxyPort = dataConf.getIntValue("proxyPort");
                        apiConfigBean.setProxyPort(proxyPort);
                    }else {
                        LoggerManager.debugLogger.debug("代理模式开关为true，缺少关键配置proxyIp，跳过读取");
                        continue;
                    }
                }

                //公开url
                String publicUrl = dataConf.getString("publicUrl");
                // An empty value takes the class default; for example, no publicUrl gives
                // defaultPublicUrl.
                apiConfigBean.setPublicUrl(CommonUtil.isEmpty(publicUrl)?defaultPublicUrl:publicUrl);
                //文件上送url
                String fileUrl = dataConf.getString("fileUrl");
                apiConfigBean.setFileUrl(CommonUtil.isEmpty(fileUrl)?defaultFileUrl:fileUrl);
                //连接超时时间
                int connectTimeout = dataConf.getIntValue("connectTimeout");
                // getIntValue returns 0 for a missing key, so the string form decides whether the
                // default applies: no connectTimeout gives 10000 ms, while an explicit 0 stays 0.
                apiConfigBean.setConnectTimeout(CommonUtil.isEmpty(dataConf.getString("connectTimeout"))?defaultConnectTimeout:connectTimeout);
                //读取超时时间
                int readTimeout = dataConf.getIntValue("readTimeout");
                // Same rule as connectTimeout: a missing readTimeout gives 30000 ms.
                apiConfigBean.setReadTimeout(CommonUtil.isEmpty(dataConf.getString("readTimeout"))?defaultReadTimeout:readTimeout);
                //商户名称
                String merchantName = dataConf.getString("merchantName");
                apiConfigBean.setMerchantName(CommonUtil.isEmpty(merchantName)?defaultMerchantName:merchantName);
                //子商户名称
                String subMerchantName = dataConf.getString("subMerchantName");
                apiConfigBean.setSubMerchantName(CommonUtil.isEmpty(subMerchantName)?defaultSubMerchantName:subMerchantName);
                //子商户id
                String subMerchantId = dataConf.getString("subMerchantId");
                apiConfigBean.setSubMerchantId(CommonUtil.isEmpty(subMerchantId)?defaultSubMerchantId:subMerchantId);
                //密钥工厂
                KeyStoreFactory keyStoreFactory = new KeyStoreFactory(apiConfigBean.getMerchantPrivateKey(),apiConfigBean.getPlateformPublicKey());
                // The factory is built from the two keys that passed the emptiness checks above,
                // so each stored bean carries its own factory.
                apiConfigBean.setKeyStoreFactory(keyStoreFactory);
                //商户api信息
                LoggerManager.debugLogger.debug("单条配置读取成功appKey:{}  config:{}", appKey, apiConfigBean.toString());
                // TreeMap keeps entries sorted by appKey; a repeated appKey, whether in this array
                // or from an earlier call, replaces the older bean.
                apiConfigBeanMap.put(apiConfigBean.getAppKey(),apiConfigBean);
                LoggerManager.debugLogger.debug("当前容器渠道信息个数为: {}", apiConfigBeanMap.size());
            }
            // This is the size of the whole shared map, so the method returns true if any earlier
            // call stored a bean, even when every element here was skipped.
            if(apiConfigBeanMap.size() < 1 ){
                LoggerManager.debugLogger.debug("无用户配置读取成功，请检查配置文件信息");
                return false;
            }else {
                LoggerManager.debugLogger.debug("用户api配置读取成功...");
                return true;
            }

        }catch(Exception e){
            LoggerManager.exceptionLogger.error("解析配置失败,迭代数组异常", e);
            return false;
        }
    }


    /**
     * 读取file配置
     * @param json 配置信息
     * @return 是否读取成功
     */
    public static boolean readFileConf(JSONObject json) {
        // Same guard order as readAPIConf: null input, a missing or null "file", or a non-array
        // value each return false.
        if(json == null){
            LoggerManager.exceptionLogger.error("读取file配置信息异常,配置为null");
            return  false;
        }
        //解析 json文件
        LoggerManager.debugLogger.debug("解析配置信息:{}", JSON.toJSONString(json, SECRET_FILTER));
        //读取file配置
        if(!json.containsKey("file") || null == json.get("file")){
            LoggerManager.exceptionLogger.error("读取file配置信息异常,配置信息file为null");
            return false;
        }
        Object obj = json.get("file");
        if(!(obj instanceof JSONArray)){
            LoggerManager.exceptionLogger.error("读取基础配置信息异常,file配置格式异常,非jsonArray");
            return false;
        }

        try{
            JSONArray array = (JSONArray)obj;
            Iterator<Object> iterator = array.stream().iterator();
            while (iterator.hasNext()){
                // A non-object element throws ClassCastException, which is caught below and ends
                // the read with false.
                JSONObject dataConf = (JSONObject)iterator.next();
                //判断唯一标志uid
                String uid = dataConf.getString("uid");
                // StringUtils.isEmpty treats null and "" as empty but not blank strings, so a uid
                // made only of spaces is accepted.
                if(StringUtils.isEmpty(uid)){
                    LoggerManager.debugLogger.debug("缺少唯一标志uid，跳过读取");
                    continue;
                }
                FileConfigBean fileConfigBean =  new FileConfigBean();
                fileConfigBean.setUid(uid);
                //判断密码
                String passwd = dataConf.getString("passwd");
                // passwd is required just like uid, and the element is skipped without it.
                if(StringUtils.isEmpty(passwd)){
                    LoggerManager.debugLogger.debug("缺少唯一标志passwd，跳过读取");
                    continue;
                }
                fileConfigBean.setPasswd(passwd);
                //公开file的url
                String publicFileUrl = dataConf.getString("publicFileUrl");
                fileConfigBean.setPublicFileUrl(StringUtils.isEmpty(publicFileUrl)?fileDefaultPublicFileUrl:publicFileUrl);
                //代理ip配置
                if(dataConf.containsKey("isProxy") && dataConf.getBooleanValue("isProxy")){
                    fileConfigBean.setProxy(dataConf.getBoolean("isProxy"));
                    fileConfigBean.setProxyIp(dataConf.getString("proxyIp"));
                    fileConfigBean.setProxyPort(dataConf.getIntValue("proxyPort"));
                }
                //超时时间
                if(dataConf.containsKey("connectTimeout") ){
                    // Timeouts are set only when the key exists; otherwise the bean keeps whatever
                    // value FileConfigBean already holds, because this method supplies no default.
                    fileConfigBean.setConnectTimeout((dataConf.getIntValue("connectTimeout")));
                }
                if(dataConf.containsKey("readTimeout")){
                    fileConfigBean.setReadTimeout((dataConf.getIntValue("readTimeout")));
                }
                //客户端ip
                String clientIp = dataConf.getString("clientIp");
                if(StringUtils.isEmpty(clientIp) || "127.0.0.1".equalsIgnoreCase(clientIp)){
                    clientIp = LocalAddressUtil.getIpAddress();
                }
                fileConfigBean.setClientIp(clientIp);
                //api版本
                String apiVersion = dataConf.getString("apiVersion");
                // A missing apiVersion falls back to fileDefaultApiVersion.
                fileConfigBean.setApiVersion(StringUtils.isEmpty(apiVersion)?fileDefaultApiVersion:apiVersion);
                //商户file信息
                LoggerManager.debugLogger.debug("单条配置读取成功appKey:{}  config:{}", uid, JSON.toJSONString(fileConfigBean, SECRET_FILTER));
                // Entries are keyed by uid in a TreeMap, so a repeated uid replaces the earlier
                // entry.
                fileConfigBeanMap.put(fileConfigBean.getUid(), fileConfigBean);
                LoggerManager.debugLogger.debug("当前容器渠道信息个数为: {}", fileConfigBeanMap.size());
            }
            // As in readAPIConf, success reflects the whole shared map and not only the elements
            // of this call.
            if(fileConfigBeanMap.size() < 1 ){
                LoggerManager.debugLogger.debug("无用户配置读取成功，请检查配置文件信息");
                return false;
            }else {
                LoggerManager.debugLogger.debug("用户file配置读取成功...");
                return true;
            }

        }catch(Exception e){
            LoggerManager.exceptionLogger.error("解析配置失败,迭代数组异常", e);
            return false;
        }
    }


}
