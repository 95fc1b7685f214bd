/*
 * Encrypts and decrypts string payloads through one of two service variants, picked per call by
 * ApiConfigBean.isCerted(): certificate mode or platform mode. encrypt and decrypt call
 * CommonSecurityService with keys given as arguments, while encryptForBack and decryptForBack call
 * CommonSecurityServiceMerchant. Each method logs its input and result through
 * LoggerManager.nbsdkLogger only when debug is enabled, and the class holds no state.
 */
package com.velrator.security;

import com.velrator.callback.CommonSecurityServiceMerchant;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.service.CommonSecurityService;
import com.velrator.system.logging.LoggerManager;

public class DataApi {
	
	/**
	 * 加密
	 * @param apiConfigBean 配置，<code>isCerted()</code>为<code>true</code>时证书模式，否则平台模式
	 * @param data 加密明文
	 * @return <code>String</code>加密结果
	 */
	public String encrypt(ApiConfigBean apiConfigBean,String data, byte[] encryKey, byte[] serverCert, byte[] middlePublicKey)throws Exception{
		
		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("加密前数据: [{}]", data);
		
		// data.getBytes() uses the platform default charset, so non-ASCII text can encrypt
		// differently across JVMs; exceptions from either service call propagate unchanged.
		String deData=apiConfigBean.isCerted()?
				CommonSecurityService.encryString(data.getBytes(), encryKey, serverCert, middlePublicKey):
				CommonSecurityService.encryStringWithStr(data.getBytes(), encryKey, serverCert, middlePublicKey);
				
		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("加密后数据: [{}]", deData);

		return deData;
	}
	/**
	 * 解密
	 * @param apiConfigBean 配置，<code>isCerted()</code>为<code>true</code>时证书模式，否则平台模式
	 * @param data 密文
	 * @return <code>String</code>解密结果
	 */
	public String decrypt(ApiConfigBean apiConfigBean, String data, byte[] decryKey, byte[] serverPrivateCert)throws SDKException{
		
		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("解密前数据: [{}]", data);
		
		String deData="";
		try {
			// Any exception from either mode becomes SDKException with DECRY_ERROR, so callers get
			// one error code whatever failed; the empty initial value is never returned.
			deData=apiConfigBean.isCerted()? 
					CommonSecurityService.decryString(data, decryKey, serverPrivateCert):
					CommonSecurityService.decryStringWithStr(data, decryKey, serverPrivateCert);
		} catch (Exception e) {
			throw new SDKException(SDKExceptionEnums.DECRY_ERROR);
		}

		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("解密后数据: [{}]", deData);
		
		return deData;
	}
	
	public String encryptForBack(ApiConfigBean apiConfigBean, String data,byte[] secretKey) throws Exception {
		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("加密前数据: [{}]", data);
		String deData="";
		
			// Certificate mode passes the String itself, platform mode its default-charset bytes,
			// so a null data fails here in platform mode.
			deData=apiConfigBean.isCerted()? CommonSecurityServiceMerchant.encryService(apiConfigBean, data,secretKey) : CommonSecurityServiceMerchant.encryStringWithStr(apiConfigBean, data.getBytes(),secretKey);

		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("加密后数据: [{}]", deData);
		return deData;
	}
	
	public String decryptForBack(ApiConfigBean apiConfigBean, String data)  throws Exception {
		if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("解密前数据: [{}]", data);
		String deData="";
		

			// Unlike decrypt, no key is passed and failures are not wrapped, so callers receive
			// the service's own exceptions.
			deData=apiConfigBean.isCerted()? CommonSecurityServiceMerchant.decryService(apiConfigBean,data) : CommonSecurityServiceMerchant.decryStringWithStr(apiConfigBean,data);
			if(LoggerManager.nbsdkLogger.isDebugEnabled()) LoggerManager.nbsdkLogger.debug("解密后数据: [{}]", deData);
		
		return deData;
	}
}
