/*
 * Holds everything one HTTP exchange needs: target, body, timeouts, headers, proxy settings, the
 * banking request fields that HttpSend fills in, and resultData for the response. Lombok @Data
 * generates the getters and setters that callers use to fill and read it. Each new instance builds
 * its own TLS socket factory while its fields are initialised. That factory uses a trust manager,
 * and is paired with a hostname verifier, that both pass every check to the platform defaults, so
 * certificate and host checks behave as standard Java does.
 */
package com.velrator.sdk.net;

import com.velrator.system.logging.LoggerManager;

import lombok.Data;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@Data
public class HttpDataContext {
    private String url;                // 请求url
    private String data;             // 请求内容
    private String resultData;                // 返回内容
    /**
     * These defaults only apply when a caller leaves them unset; HttpSend always overwrites both
     * timeouts but never sets the method, so it stays POST.
     */
    private int connectTimeout = 10000;                // 发起连接耗时设置
    private int readTimeout = 60000;                    // 读取数据超时
    private String requestMethod = "POST";             /// 发起请求方式
    private Map<String, String> httpHead; // 请求头信息
    private boolean useCache = false;                // 是否使用缓存
    private boolean proxy = false;// 是否使用代理
    private String proxyIp;        // 代理IP
    private int proxyPort;// 代理端口号
    // 请求相关域
    private String appKey;               // 网银app代码
    private String serialNo;             // 网银商户号
    private String token;                // 网银token信息
    private String ip;                   // 终端ip
    private String mac;                  // 终端mac地址
    private String rqsJrnlNo;            // 请求流水号
    private String txnModDsc;             // 交易模块代码

    /**
     * Both are set per instance and can be replaced through the generated setters before the
     * context is handed on.
     */
    private HostnameVerifier hostnameVerifier = new TrustAnyHostnameVerifier();
    /**
     * This runs during construction, so every new HttpDataContext creates a fresh SSLContext and
     * SecureRandom.
     */
    private SSLSocketFactory sslSocketFactory = ignoreSSLContext()
            .getSocketFactory();

    public static class TrustAnyHostnameVerifier
            implements
            HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // The requested host is logged against the peer host only at debug level, and the
            // decision then goes entirely to the default verifier, so a mismatch is still
            // rejected.
            if (LoggerManager.nbsdkLogger.isDebugEnabled())
                LoggerManager.nbsdkLogger.debug("trust: URL Host: {} vs. {}", hostname,
                        session.getPeerHost());
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Builds a TLS context whose only supplied trust manager is MyX509TrustManager. Any exception
     * is logged and not rethrown, so the caller gets whatever context was reached.
     */
    private SSLContext ignoreSSLContext() {
        SSLContext sslcontext = null;
        try {
            sslcontext
                    = SSLContext.getInstance("TLS");// 指定TLS版本
            X509TrustManager[] xcf = new X509TrustManager[]{
                    new MyX509TrustManager()};
            sslcontext.init(null, xcf, new SecureRandom());
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("sslContext 构建异常...", e);
        }
        return sslcontext;
    }

    // 委托给系统默认的证书校验
    static class MyX509TrustManager
            implements
            X509TrustManager {

        /**
         * This is the first trust manager from the default factory; initialising it with a null
         * KeyStore makes it use the JVM's default trust store, so this class adds no trust of its
         * own.
         */
        private final X509TrustManager defaultTrustManager;

        MyX509TrustManager() throws GeneralSecurityException {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                String authType) throws CertificateException {
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return defaultTrustManager.getAcceptedIssuers();
        }
    }
}
