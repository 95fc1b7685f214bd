/*
 * Builds the encrypted request that sends two working keys, and reads the signed, encrypted
 * response that carries the token. encryString signs an SM3 hash of the head fields with the
 * merchant private key and wraps Head and Data in JSON. It encrypts that JSON with SM4 ECB under
 * the caller's random key and encrypts the random key itself with the platform public key.
 * decryString must get the same random key: it decrypts the body and the signature, checks the
 * signature with the platform key, and saves the working keys and token fields into the
 * KeyStoreFactory registered for that app key.
 */
package com.velrator.sdk.aes.service;

import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.param.ConfigFile;
import com.velrator.sdk.aes.param.Constants;
import com.velrator.sdk.aes.utils.JsonUtils;
import com.velrator.sdk.gm.SM2Utils;
import com.velrator.sdk.gm.SM3Utils;
import com.velrator.sdk.gm.Utils;
import com.velrator.sdk.gm.gmnew.SM4Utils;

import java.util.Map;
import java.util.TreeMap;

public class ApproveDevService {

	/**
	 * Returns the UTF-8 bytes of the envelope text that encryString builds.
	 */
	public static byte[] encry(ApiConfigBean apiConfigBean,SDKRequestHead head,byte[] randomKey,byte[] cntrKey,byte[] syncKey) throws Exception {
		return encryString(apiConfigBean,head,randomKey,cntrKey,syncKey).getBytes(Constants.ENCODING_UTF8);
	}
	public static String encryString(ApiConfigBean apiConfigBean,SDKRequestHead head,byte[] randomKey,byte[] cntrKey,byte[] syncKey) throws Exception {		
		StringBuilder reqSB = new StringBuilder("{");
		//组装Head域
		
		String hashStr = head.getAPP_Key()+head.getRndm_Num()+head.getMAC_Adr()+head.getIP_Adr();
		
		// String concatenation turns any null head field into the text "null", and getBytes here
		// uses the platform default charset.
		byte[] hashByte = SM3Utils.hash(hashStr.getBytes());
		byte[] signValueByte = SM2Utils.signByPrivateKey(hashByte, apiConfigBean.getKeyStoreFactory().getmerchantPrivatekey());
		// The signature must be set before the head is serialized so that the Head JSON carries
		// it.
		head.setSgn(Utils.encryptByBASE64(signValueByte));
		// 把head对象转成jsonStr		
		String headJson = JsonUtils.objToJSON(head);
		
		//组装Data域
		//对cntrKey 安全密钥进行base64编码
		String cntrKeyBase64 = Utils.encryptByBASE64(cntrKey);
		// Both working keys go into Data as Base64 text.
		JsonUtils.appendField(reqSB, Constants.CNTRSGNWRKSCRTKEY, cntrKeyBase64, true);
		// 对syncKey 安全密钥进行base64编码
		String syncKeyBase64 = Utils.encryptByBASE64(syncKey);
		JsonUtils.appendField(reqSB, Constants.SYNCWRKSCRTKEY, syncKeyBase64, false);		
		String data = reqSB.toString();
		
		// 重置stringbuilder
		reqSB = new StringBuilder("{");
		// 进行拼接成body部分
		JsonUtils.appendStruct(reqSB, Constants.TRAN_MESSAGE_HEAD_NAME, headJson, true);
		// Head goes in as already-serialized JSON, and Data goes in as the object text built
		// above.
		JsonUtils.appendStruct(reqSB, Constants.TRAN_MESSAGE_DATA_NAME, data, false);
		
		//对整段进行加密
		byte[] reqByte = reqSB.toString().getBytes(Constants.ENCODING_UTF8);	
		// The builder is reset a third time, now for the outer envelope.
		reqSB = new StringBuilder("{");
		
		// ECB mode under randomKey; the response is decrypted later with this same key.
		byte[] reqBySM4 = SM4Utils.encryptData_ECB(randomKey, reqByte);		
		JsonUtils.appendField(reqSB, Constants.SCRT_TRAN_MESSAGE_DATA_NAME, Utils.encryptByBASE64(reqBySM4), true);
		// Only the holder of the platform private key can recover randomKey and so read ScrtData.
		byte[] randomKeyBySM2 = SM2Utils.encrypt(randomKey, apiConfigBean.getKeyStoreFactory().getOpenPublicKey());
		JsonUtils.appendField(reqSB, Constants.SCRT_TRAN_MESSAGE_KEY_NAME, Utils.encryptByBASE64(randomKeyBySM2), false);
		return reqSB.toString();
	}

	/**
	 * The decrypted message is thrown away, so the only effect is the token map update.
	 */
	public static void decry(ApiConfigBean apiConfigBean,byte[] resp,byte[] randomKey,byte[] cntrKey,byte[] syncKey) throws Exception {
		decryString(apiConfigBean,new String(resp, Constants.ENCODING_UTF8),randomKey,cntrKey,syncKey);
	}

	public static String decryString(ApiConfigBean apiConfigBean,String resp,byte[] randomKey,byte[] cntrKey,byte[] syncKey) throws Exception {
		Map<String, String> map = JsonUtils.getMapObj(resp);
		String scrtData = map.get(Constants.SCRT_TRAN_MESSAGE_DATA_NAME);
		String sign = map.get(Constants.SCRT_TRAN_MESSAGE_SGN_NAME);
			// The response body is decrypted with the random key sent in the request.
			byte[] respByte = SM4Utils.decryptData_ECB(randomKey, Utils.decryptByBASE64(scrtData));		
			String respMsg = new String(respByte,Constants.ENCODING_UTF8);
			// ScrtSgn decrypts to Base64 text of the signature, which is decoded and checked
			// against the decrypted body bytes.
			byte[] signByte = SM4Utils.decryptData_ECB(randomKey, Utils.decryptByBASE64(sign));
			boolean signValue = SM2Utils.verifyByPublicKey(respByte, apiConfigBean.getKeyStoreFactory().getOpenPublicKey(), Utils.decryptByBASE64(new String(signByte)));
			if(!signValue) {
				// A failed check throws before any token state is changed.
				throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
			}
		map = JsonUtils.getMapObj(respMsg);
		String data =map.get(Constants.TRAN_MESSAGE_DATA_NAME);
		map = JsonUtils.getMapObj(data);
		Map<String, Object> tokenMap = new TreeMap<String, Object>();
		// The working keys are replaced only when both appear in Data; otherwise the arrays the
		// caller passed in are stored. Reassigning the parameters leaves the caller's own
		// references unchanged.
		if(map.containsKey(Constants.CNTRSGNWRKSCRTKEY)&&map.containsKey(Constants.SYNCWRKSCRTKEY)) {
			cntrKey = Utils.decryptByBASE64(map.get(Constants.CNTRSGNWRKSCRTKEY));
			syncKey = Utils.decryptByBASE64(map.get(Constants.SYNCWRKSCRTKEY));
		}
		tokenMap.put(Constants.CNTRSGNWRKSCRTKEY, cntrKey);
		tokenMap.put(Constants.SYNCWRKSCRTKEY, syncKey);
		// A field missing from Data is stored as a null value, which TreeMap accepts.
		tokenMap.put(Constants.APP_Token, map.get(Constants.APP_Token));
		tokenMap.put(Constants.EXPIREIN_FIELD_NAME, map.get(Constants.EXPIREIN_FIELD_NAME));
		tokenMap.put(Constants.EXPIRES_FIELD_NAME, map.get(Constants.EXPIRES_FIELD_NAME));
		tokenMap.put(Constants.STARTTIME_FIELD_NAME,map.get(Constants.STARTTIME_FIELD_NAME));
		tokenMap.put(Constants.UPDATETIME_FIELD_NAME,map.get(Constants.UPDATETIME_FIELD_NAME));
		// The app key must be registered in ConfigFile.apiConfigBeanMap, because the map is stored
		// on that registered entry's factory and not read from the passed bean.
		ConfigFile.apiConfigBeanMap.get(apiConfigBean.getAppKey()).getKeyStoreFactory().setTokenMap(tokenMap);
		return respMsg;
	}
}
