/*
 * Sends one HTTP or HTTPS request described by an HttpDataContext and stores the UTF-8 response
 * text back into that context. sendData opens the connection, through an HTTP proxy when one is
 * configured. configUrlconnection then sets timeouts, method, caching and TLS handling, and
 * addRequestHead adds the headers. sendData then writes the body, accepts status 200 only, and
 * reads the reply through getResponse. IO failures reach the caller as SDKException, and a finally
 * block closes the streams and the connection.
 */
package com.velrator.sdk.net;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.utils.CommonUtil;
import com.velrator.system.logging.LoggerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang3.StringUtils;

public class HttpApi {

	public HttpDataContext sendData(HttpDataContext context) throws SDKException {
		try {
			// sun.net.http.retryPost is a JVM-wide property read by the built-in HTTP client, and
			// it counts as true when unset. The first call therefore sets it to false, and later
			// calls skip this block. A failure while doing so is logged and the send goes on.
			if (Boolean.parseBoolean(System.getProperty("sun.net.http.retryPost", "true"))) {
				if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
					LoggerManager.nbsdkLogger.error("关闭http自动重发sun.net.http.retryPost=false");
				}
				System.setProperty("sun.net.http.retryPost", "false");
			}
		} catch (Exception e) {
			LoggerManager.nbsdkLogger.error("sun.net.http.retryPost属性处理异常", e);
		}
		HttpURLConnection urlConnection = null;
		byte[] resultData = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("通讯地址:[{}]", context.getUrl());
			}
			URL url = new URL(context.getUrl());
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("是否代理:{}", context.isProxy());
			}
			// When isProxy is false, openConnection() uses the JVM's default proxy selection.
			if (context.isProxy()) {
				if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
					LoggerManager.nbsdkLogger.debug("代理IP:{},代理端口:{}", context.getProxyIp(), context.getProxyPort());
				}
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(context.getProxyIp(), context.getProxyPort()));
				urlConnection = (HttpURLConnection) url.openConnection(proxy);
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			// Configuration and headers must come before connect(), because HttpURLConnection
			// refuses to change the method or request properties once it is connected.
			configUrlconnection(urlConnection, context);
			addRequestHead(urlConnection, context);
			urlConnection.connect();
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("打开连接通道...");
			}
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("发送报文=[" + context.getData() + "]");
			}
			outputStream = urlConnection.getOutputStream();
			outputStream.write(context.getData().getBytes(StandardCharsets.UTF_8));
			outputStream.flush();
			int code = urlConnection.getResponseCode();
			// Any status other than 200, such as 201 or 204, fails with HTTPCONN_ERROR, and the
			// response body is not read.
			if (200 != code) {
				LoggerManager.nbsdkLogger.error("HTTP 响应异常 ,ResponseCode=["+code+"]");
				throw new SDKException(SDKExceptionEnums.HTTPCONN_ERROR);
			}
			inputStream = urlConnection.getInputStream();
			resultData = getResponse(inputStream);
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("响应报文=[" + new String(resultData) + "]");
			}
			context.setResultData(new String(resultData, StandardCharsets.UTF_8));
		} catch (IOException e) {
			LoggerManager.nbsdkLogger.error("通讯模块异常,通讯地址=["+context.getUrl()+"]", e);
			throw new SDKException(SDKExceptionEnums.POST_ERROR);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					LoggerManager.nbsdkLogger.error("关闭输出流异常", e);
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LoggerManager.nbsdkLogger.error("关闭输入流异常", e);
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
				if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
					LoggerManager.nbsdkLogger.debug("关闭连接通道...");
				}
			}
		}
		return context;
	}

	private void configUrlconnection(HttpURLConnection urlConnection, HttpDataContext context)
			throws ProtocolException {
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("链接配置信息connectTimeout:{},readTimeout:{},requestMethod:{},useCache:{}",
					context.getConnectTimeout(), context.getReadTimeout(), context.getRequestMethod(),
					context.isUseCache());
		}
		// setDoOutput(true) is required before getOutputStream can carry the request body.
		urlConnection.setDoOutput(true);
		urlConnection.setDoInput(true);
		urlConnection.setConnectTimeout(context.getConnectTimeout());
		urlConnection.setReadTimeout(context.getReadTimeout());
		urlConnection.setRequestMethod(context.getRequestMethod());
		urlConnection.setUseCaches(context.isUseCache());
		// Only HTTPS connections take the context's HostnameVerifier and SSLSocketFactory; plain
		// HTTP ignores them.
		if (urlConnection instanceof HttpsURLConnection) {
			if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
				LoggerManager.nbsdkLogger.debug("https 处理信任...");
			}
			((HttpsURLConnection) urlConnection).setHostnameVerifier(context.getHostnameVerifier());
			((HttpsURLConnection) urlConnection).setSSLSocketFactory(context.getSslSocketFactory());
		}
	}

	/**
	 * Custom headers are added first, then the fixed ones. A custom name equal to a fixed name,
	 * ignoring case, is removed from the getHttpHead map.
	 */
	private void addRequestHead(URLConnection urlConnection, HttpDataContext context) {
		Map<String, String> header = context.getHttpHead();
		// These are the names that custom headers cannot override. The match is case-insensitive,
		// so custom keys such as app_key or CONTENT-TYPE are dropped.
		String[] fixedHeaders = new String[] { "APP_Key", "IP_Adr", "MAC_Adr", "Txn_ModDsc", "URI", "Content-Type", "APP_Token",
				"Serial_No", "Rqs_Jrnl_No" };
		if (header != null && header.size() > 0) {
			// 去掉与固定通讯头同名的自定义头
			for (Iterator<String> it = header.keySet().iterator(); it.hasNext();) {
				String key = it.next();
				for (String fixedHeader : fixedHeaders)
					if (fixedHeader.equalsIgnoreCase(key)) {
						it.remove();
						break;
					}
			}
			if (header.size() > 0) {
				if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
					LoggerManager.nbsdkLogger.debug("自定义通讯头信息:{}", header);
				}
				for (String key : header.keySet()) {
					urlConnection.addRequestProperty(key, header.get(key));
				}
			}
		}
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			// When a token is present it is shown as ******, so this log line never prints its
			// value.
			LoggerManager.nbsdkLogger.debug("固定通讯头信息:{}:{},{}:{},{}:{},{}:{},{}:{},{}:{},{}:{},{}:{},{}:{}", "APP_Key",
					context.getAppKey(), "Serial_No", context.getSerialNo(), "APP_Token",
					CommonUtil.isEmpty(context.getToken()) ? "" : "******", "IP_Adr",
					context.getIp(), "MAC_Adr", context.getMac(), "Rqs_Jrnl_No", context.getRqsJrnlNo(), "Txn_ModDsc",
					context.getTxnModDsc(), "URI", context.getUrl(), "Content-Type", "application/json");
		}
		urlConnection.addRequestProperty("APP_Key", context.getAppKey());
		// Serial_No and APP_Token are sent only when non-empty. The other fixed headers are added
		// on every call.
		if(StringUtils.isNotEmpty(context.getSerialNo())) {
			urlConnection.addRequestProperty("Serial_No", context.getSerialNo());
		}
		
		if (!CommonUtil.isEmpty(context.getToken())) {
			urlConnection.addRequestProperty("APP_Token", context.getToken());
		}
		urlConnection.addRequestProperty("IP_Adr", context.getIp());
		urlConnection.addRequestProperty("MAC_Adr", context.getMac());
		urlConnection.addRequestProperty("Rqs_Jrnl_No", context.getRqsJrnlNo());
		urlConnection.addRequestProperty("Txn_ModDsc", context.getTxnModDsc());
		urlConnection.addRequestProperty("URI", context.getUrl());
		urlConnection.addRequestProperty("Content-Type", "application/json");
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, and returns every
	 * byte read. An empty body gives an empty array. Closing the input stream is left to sendData.
	 */
	private byte[] getResponse(InputStream in) throws IOException {
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("读取响应报文...");
		}
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			int n = 0;
			byte[] val = new byte[1024];
			while ((n = in.read(val)) > 0) {
				out.write(val, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
