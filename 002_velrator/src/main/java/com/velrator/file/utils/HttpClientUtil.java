/*
 * Wraps Apache HttpClient for GET and POST calls that return the response body as bytes. A static
 * block prepares shared state once per class load: a TLS context, an SSL socket factory with the
 * default hostname check, a pooled connection manager registered for the HTTP and HTTPS scheme
 * keys from Constants, and a response handler. Callers get a client from getHttpClient and pass it
 * to doGet or doPost with per-call timeouts and an optional proxy.
 */
package com.velrator.file.utils;

import com.velrator.file.common.cons.Constants;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public final class HttpClientUtil {

    private static SSLConnectionSocketFactory sslConnectionSocketFactory = null;

    private static PoolingHttpClientConnectionManager poolingHttpClientConnectionManager = null;


    private static ResponseHandler<byte[]> responseHandler;

    static {
        // If any step below throws, the exception is dropped: fields assigned so far keep their
        // values and the rest stay null.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");

            // Null key and trust managers make the context use the JVM defaults, so server
            // certificates are checked against the default trust store.
            sslContext.init(null, null, new SecureRandom());

            sslConnectionSocketFactory =
                    new SSLConnectionSocketFactory(sslContext,
                            SSLConnectionSocketFactory.getDefaultHostnameVerifier());
            poolingHttpClientConnectionManager = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register(Constants.Protocol.HTTP.getKey(), new PlainConnectionSocketFactory())
                    .register(Constants.Protocol.HTTPS.getKey(), sslConnectionSocketFactory).build());

            // Caps the pool at 200 open connections across all routes.
            poolingHttpClientConnectionManager.setMaxTotal(200);
        } catch (Exception ignored) {

        }



        // The handler ignores the status code, so the body of an error response is returned too; a
        // response without an entity yields null.
        responseHandler = response -> {
            HttpEntity entity = response.getEntity();
            return entity != null ? EntityUtils.toByteArray(entity) : null;
        };
    }

    /**
     * Closes pooled connections whose keep-alive time has passed, and does nothing when static
     * setup left the manager null.
     */
    public static void closeExpiredConnection() {
        if (poolingHttpClientConnectionManager != null) {
            poolingHttpClientConnectionManager.closeExpiredConnections();
        }
    }


    /**
     * Builds a new client on each call with the shared SSL factory. doGet and doPost never close
     * it, so the caller owns it and must close it.
     */
    public static CloseableHttpClient getHttpClient() {
        return HttpClients.custom().setSSLSocketFactory(sslConnectionSocketFactory).build();
    }


    /**
     * @param url
     * @param header
     * @param httpClient by #getHttpClient
     */
    public static byte[] doGet(CloseableHttpClient httpClient, String url,
            Map<String, Object> header, boolean isProxy, String proxyIp, int proxyPort,
            int connectTimeout, int readTimeout) throws IOException {

        HttpGet httpGet = new HttpGet(url);

        // Both timeouts are in milliseconds: connectTimeout limits connection setup, and
        // readTimeout limits the wait between incoming data packets.
        RequestConfig.Builder builder = RequestConfig.custom();
        builder.setConnectTimeout(connectTimeout);
        builder.setSocketTimeout(readTimeout);

        // proxyIp and proxyPort are read only when isProxy is true.
        if (isProxy) {
            HttpHost httphost = new HttpHost(proxyIp, proxyPort);
            builder.setProxy(httphost);
        }
        RequestConfig requestConfig = builder.build();
        httpGet.setConfig(requestConfig);

        // header must be non-null. Each value becomes text through String.valueOf, so a null value
        // is sent as "null", and setHeader replaces any earlier header with the same name.
        header.forEach((key, value) -> {
            httpGet.setHeader(key, String.valueOf(value));
        });

        return httpClient.execute(httpGet, responseHandler);
    }


    public static byte[] doPost(CloseableHttpClient httpClient, String url,
            Map<String, Object> header, byte[] bytes, boolean isProxy, String proxyIp, int proxyPort,
            int connectTimeout, int readTimeout) throws IOException {

        // Http请求Post
        HttpPost httpPost = new HttpPost(url);

        RequestConfig.Builder builder = RequestConfig.custom();
        builder.setConnectTimeout(connectTimeout);
        builder.setSocketTimeout(readTimeout);
        if (isProxy) {
            HttpHost httphost = new HttpHost(proxyIp, proxyPort);
            builder.setProxy(httphost);
        }

        RequestConfig requestConfig = builder.build();
        httpPost.setConfig(requestConfig);

        header.forEach((key, value) -> {
            httpPost.setHeader(key, String.valueOf(value));
        });

        // A null or empty body sends the POST with no entity.
        if (bytes != null && bytes.length > 0) {
            ByteArrayEntity arrayEntity = new ByteArrayEntity(bytes);
            httpPost.setEntity(arrayEntity);
        }

        return httpClient.execute(httpPost, responseHandler);
    }


    static class MyX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }


}
