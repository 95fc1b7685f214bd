/*
 * Turns one outgoing call into an HttpDataContext and returns the response body. It takes the
 * given URL, body and headers, adds timeout, proxy and banking settings from ApiConfigBean, and
 * adds the local IP, MAC and a fresh journal number. It then hands the context to HttpApi.sendData
 * and reads resultData from the context that call returns.
 */
package com.velrator.sdk.net;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.utils.LocalAddressUtil;

import java.util.Map;
import java.util.UUID;

public class HttpSend {
    public static String send(String url, ApiConfigBean apiConfigBean, String data, Map<String, String> httpHead) throws SDKException {
        HttpDataContext httpDataContext = new HttpDataContext();
        // 请求url
        httpDataContext.setUrl(url);
        // 请求内容
        httpDataContext.setData(data);
        // 发起连接超时配置
        httpDataContext.setConnectTimeout(apiConfigBean.getConnectTimeout());
        // 读取数据超时
        httpDataContext.setReadTimeout(apiConfigBean.getReadTimeout());
        // 请求头
        httpDataContext.setHttpHead(httpHead);
        // 代理信息
        httpDataContext.setProxy(apiConfigBean.isProxy());
        httpDataContext.setProxyIp(apiConfigBean.getProxyIp());
        httpDataContext.setProxyPort(apiConfigBean.getProxyPort());

        // 网银业务相关配置信息
        httpDataContext.setAppKey(apiConfigBean.getAppKey());
        // 获取商户号
        httpDataContext.setSerialNo(apiConfigBean.getKeyStoreFactory().getMerchantSerialNo());
        // The token is set only when the map exists and holds APP_Token; otherwise it stays null.
        // A null value under that key becomes the string "null" through String.valueOf.
        Map<String, Object> tokenMap = apiConfigBean.getKeyStoreFactory().getTokenMap();
        if (tokenMap != null && tokenMap.containsKey("APP_Token")) {
            httpDataContext.setToken(String.valueOf(tokenMap.get("APP_Token")));
        }
        // 获取终端IP
        httpDataContext.setIp(LocalAddressUtil.getIpAddress());
        // 获取终端MAC
        httpDataContext.setMac(LocalAddressUtil.getMacAddress());
        // 请求流水号
        httpDataContext.setRqsJrnlNo(UUID.randomUUID().toString());
        // 交易模块代码
        httpDataContext.setTxnModDsc(apiConfigBean.getCertModesc());

        // 发送数据
        httpDataContext = new HttpApi().sendData(httpDataContext);
        // This reads from the context returned by sendData, because the variable was reassigned to
        // it above.
        return httpDataContext.getResultData();
    }

}
