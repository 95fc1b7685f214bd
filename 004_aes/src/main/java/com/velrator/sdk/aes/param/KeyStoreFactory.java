/*
 * Holds one merchant's key material, TLS context and last received token data. The constructor
 * parses the merchant private key string, then the platform public key string, through KeyUtils,
 * and then builds the TLS context and hostname verifier, in that order. ApproveDevService reads
 * the two keys to sign and encrypt requests and to check responses, and stores the decrypted token
 * map here through setTokenMap. checkTokenVaild works separately, judging two numeric strings
 * against the current clock.
 */
package com.velrator.sdk.aes.param;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.gm.KeyUtils;
import com.velrator.system.logging.LoggerManager;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class KeyStoreFactory {
	
	/**
	 * Stays null if the TLS provider lookup fails, because that error is only printed.
	 */
	private SSLContext sslcontext;	
	private PrivateKey merchantPrivatekey;	
	private PublicKey openPublicKey;	
	/**
	 * Stays null until a token response has been decrypted and stored.
	 */
	private Map<String,Object> tokenMap ;		
	private TrustAnyHostnameVerifier trustAnyHostnameVerifier;
	
	/**
	 * A null or empty key string leaves that key field null instead of failing; a string KeyUtils
	 * cannot parse raises SDKException with INITIALIZE_KEYSTORE_ERROR, so construction stops
	 * before the TLS setup.
	 */
	public KeyStoreFactory(String merchantPrivateKey, String plateFormPublicKey) throws SDKException {
		LoggerManager.debugLogger.debug("构建公私钥:public:{}", plateFormPublicKey);
		//构建商户私钥
		this.createGMPrivateKey(merchantPrivateKey);
		//构建平台公钥
		this.createGMPublicKey(plateFormPublicKey);
		this.ignoreSSLContext();
		this.ignoreHostnameVerifier();
		LoggerManager.debugLogger.debug("构建公私钥成功...");
	}
	
	private void createGMPrivateKey(String merchantPrivateKey) throws SDKException {	
		// The empty branch is the null or empty case, where the field keeps its null default.
		if (null == merchantPrivateKey || merchantPrivateKey.length() < 1) {			
		}else {
			try {
				this.merchantPrivatekey = KeyUtils.createPrivateKey(merchantPrivateKey);
			}catch (Exception e) {
				LoggerManager.exceptionLogger.error("生成三方私钥对象异常", e);
				throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
			}
		}
		
	}
	private void createGMPublicKey(String plateFormPublicKey) throws SDKException {
		if (null == plateFormPublicKey || plateFormPublicKey.length() < 1) {	
		}else{		
			try {
				this.openPublicKey = KeyUtils.createPublicKey(plateFormPublicKey);
			}catch (Exception e) { 
				LoggerManager.exceptionLogger.error("生成开放银行公钥对象异常", e);
				throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
			}
		}		
	}
	/**
	 * Passing null key and trust managers to init makes JSSE use its default ones. Any exception
	 * is only printed, so the constructor still finishes.
	 */
	private void ignoreSSLContext(){
        try {
        	sslcontext = SSLContext.getInstance("TLS");
        // default trust managers validate the server certificate chain
        sslcontext.init(null, null, new SecureRandom());
        
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	class MyX509TrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType)throws CertificateException {
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType)throws CertificateException {          
        }
		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];          
		}
    };
    
    private void ignoreHostnameVerifier() {
    	this.trustAnyHostnameVerifier = new TrustAnyHostnameVerifier();
    }
    
    /**
     * Logs the requested host and the peer host, then leaves the decision to the JDK default
     * verifier, which is captured when each instance is created.
     */
    public class TrustAnyHostnameVerifier implements HostnameVerifier {
        private final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

        public boolean verify(String hostname, SSLSession session) {            
        	LoggerManager.debugLogger.debug("Warning: URL Host: {} vs. {}", hostname, session.getPeerHost());
            return defaultVerifier.verify(hostname, session);
        }
    };
    private static class TrustAnyTrustManager implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
        public X509Certificate[] getAcceptedIssuers() {
          return null;          
        }
    }
	public SSLContext getSslcontext() {
		return sslcontext;
	}
	public Map<String, Object> getTokenMap() {
		return tokenMap;
	}
	public void setTokenMap(Map<String, Object> tokenMap) {
		this.tokenMap = tokenMap;
	}
	public PrivateKey getmerchantPrivatekey() {
		return merchantPrivatekey;
	}
	public void setmerchantPrivatekey(PrivateKey merchantPrivatekey) {
		this.merchantPrivatekey = merchantPrivatekey;
	}
	public PublicKey getOpenPublicKey() {
		return openPublicKey;
	}
	public void setOpenPublicKey(PublicKey openPublicKey) {
		this.openPublicKey = openPublicKey;
	}

	public TrustAnyHostnameVerifier getTrustAnyHostnameVerifier() {
		return trustAnyHostnameVerifier;
	}

	/**
	 * Remaining time is expirein minus System.currentTimeMillis(). Example: with updatetime 300000
	 * and expirein 60000 ms ahead, 60000 is below 300000, so the result is false; with expirein
	 * 600000 ms ahead it is true; once expirein has passed, the result is false.
	 */
	public boolean checkTokenVaild(String expirein,String updatetime) {
		long currenttime = System.currentTimeMillis();
		try {			
			long expireinTemp =  Long.parseLong(expirein);
			long updateTimeTemp = Long.parseLong(updatetime);
			if ((expireinTemp-currenttime) < updateTimeTemp && (expireinTemp-currenttime) > 0) {
				return false;
			}else if ((expireinTemp-currenttime) >= 0){
				return true;
			}
			return false;
		}catch(Exception e) {
			// A null or non-numeric argument makes parseLong throw, and that case counts as true.
			return true;
		}
	}
}
