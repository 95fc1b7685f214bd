/*
 * Builds and opens the encrypted JSON envelopes exchanged with a remote service. The request side
 * SM3-hashes the UTF-8 body, SM4-ECB-encrypts that digest under cntrKey as ScrtSgn, encrypts the
 * body under randomKey as ScrtData, and wraps randomKey under syncKey as ScrtKey. The response
 * side reverses this and recomputes the digest to check ScrtSgn. It then rewrites the Head
 * response codes and returns the Head/Data JSON with a dev flag. One family of methods runs
 * through the shared static CFCA session, another through SM3Utils/SM4Utils, and the ApiConfigBean
 * path uses SM2 signing and SM2 key wrapping instead.
 */
package com.velrator.sdk.aes.service;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.utils.JsonUtils;
import com.velrator.sdk.gm.SM2Utils;
import com.velrator.sdk.gm.SM3Utils;
import com.velrator.sdk.gm.Utils;
import com.velrator.sdk.gm.gmnew.SM4Utils;
import com.velrator.system.logging.LoggerManager;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

import nbcb.cfca.sadk.algorithm.common.Mechanism;
import nbcb.cfca.sadk.algorithm.common.PKIException;
import nbcb.cfca.sadk.lib.crypto.JCrypto;
import nbcb.cfca.sadk.lib.crypto.Session;
import nbcb.cfca.sadk.util.EncryptUtil;
import nbcb.cfca.sadk.util.HashUtil;

/**
 * 
 * 
 * 安全策略服务（字符串操作）
 * 加密
 * 解密
 */
public class CommonSecurityService {
	
	/**
	 * Shared CFCA crypto session used by every HashUtil and EncryptUtil call in encryString and
	 * decryString; it is assigned once, when the class is loaded.
	 */
	static Session session = null;
	
	static {
	    try { 
	    	
	    	// The same device name is passed to initialize and openSession, so the session belongs
	    	// to the library that was just initialized; the configuration file name is null.
	    	String deviceName = "JSOFT_LIB";
			String cfcaConfigFileName = null;
			
			JCrypto jCrypto = JCrypto.getInstance();					
			jCrypto.initialize(deviceName, cfcaConfigFileName);
			session = JCrypto.getInstance().openSession(deviceName);
			
	    } catch (PKIException e) {
	    	// A PKIException is only logged, so session stays null and the session-based methods
	    	// receive a null session.
	    	LoggerManager.nbsdkLogger.error("generate cfca session exception:"+ e);
	    }
	}
	
	/**
	 * Returns the session-based envelope from encryString as UTF-8 bytes; any failure, including a
	 * null reqJson, is logged and rethrown as SECURITY_ERROR, so the original cause appears only
	 * in the log.
	 */
	public static byte[] encryService(String reqJson ,byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws SDKException {

		byte[] value = null;
		try {
			byte[] reqByte = reqJson.getBytes("UTF-8");
			value = encry(reqByte, randomKey, cntrKey, syncKey);
			
		}catch (Exception e) {
			LoggerManager.nbsdkLogger.error("执行安全策略异常", e);
			throw new SDKException(SDKExceptionEnums.SECURITY_ERROR) ;
		}
		return value;
	}
	
	/**
	 * Same wrapping as encryService, but the envelope comes from encryStringWithStr, which uses
	 * SM3Utils/SM4Utils rather than the CFCA session.
	 */
	public static byte[] encryServiceWithStr(String reqJson ,byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws SDKException {

		byte[] value = null;
		try {
			byte[] reqByte = reqJson.getBytes("UTF-8");
			value = encryWithStr(reqByte, randomKey, cntrKey, syncKey);
			
		}catch (Exception e) {
			if (LoggerManager.nbsdkLogger.isErrorEnabled()) {
				LoggerManager.nbsdkLogger.error("执行安全策略异常", e);
			}
			throw new SDKException(SDKExceptionEnums.SECURITY_ERROR) ;
		}
		return value;
	}
	
	private static byte[] encryWithStr(byte[] reqByte ,byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		return encryStringWithStr(reqByte, randomKey, cntrKey, syncKey).getBytes("UTF-8");
	}

	/**
	 * Produces a JSON object with the fields ScrtSgn, ScrtData and ScrtKey in that order;
	 * decryStringWithStr is the matching reader and uses the same primitives.
	 */
	public static String encryStringWithStr(byte[] reqByte, byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("加密前的请求报文=[" + new String(reqByte, "UTF-8") + "]");
		}
		StringBuilder reqSB = new StringBuilder("{");

		// The digest is taken over the plaintext, not the ciphertext, so a receiver must decrypt
		// ScrtData before it can recompute and compare ScrtSgn.
		byte[] shaValue = SM3Utils.hash(reqByte);
		byte[] signValueBytes = SM4Utils.encryptData_ECB(cntrKey, shaValue);
		JsonUtils.appendField(reqSB, "ScrtSgn", Utils.encryptByBASE64(signValueBytes), true);

		byte[] reqBySM4 = SM4Utils.encryptData_ECB(randomKey, reqByte);
		JsonUtils.appendField(reqSB, "ScrtData", Utils.encryptByBASE64(reqBySM4), true);

		// randomKey travels encrypted under syncKey, so only a holder of syncKey can recover the
		// key needed for ScrtData.
		byte[] randomKeyBySM4 = SM4Utils.encryptData_ECB(syncKey, randomKey);
		JsonUtils.appendField(reqSB, "ScrtKey", Utils.encryptByBASE64(randomKeyBySM4), false);

		return reqSB.toString();
	}
	
	
	
	public static StringBuilder encryService(ApiConfigBean apiConfigBean, String reqJson, byte[] randomKey) throws Exception {

		// Returns null when reqJson is null or empty; otherwise returns the Head/ScrtKey/ScrtSgn
		// envelope built with SM2.
		return encry(apiConfigBean, reqJson, randomKey);
	}
	
	public static String encryServiceString(String reqJson,byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws SDKException {

		String encryStr = null;
		try {
			byte[] reqByte = reqJson.getBytes("UTF-8");
			encryStr = encryString(reqByte, randomKey, cntrKey, syncKey);
			
		}catch (Exception e) {
			if (LoggerManager.nbsdkLogger.isErrorEnabled()) {
				LoggerManager.nbsdkLogger.error("执行安全策略异常", e);
			}
			throw new SDKException(SDKExceptionEnums.SECURITY_ERROR) ;
		}
		return encryStr;
	}
	
	private static byte[] encry(byte[] reqByte, byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		return encryString(reqByte, randomKey, cntrKey, syncKey).getBytes("UTF-8");
	}
	
	/*
	 * 处理加密请求
	 */
	private static StringBuilder encry(ApiConfigBean apiConfigBean, String reqJson, byte[] randomKey) throws Exception {
		return encryString(apiConfigBean, reqJson, randomKey);
	}

	/**
	 * Counterpart of decryString: same three fields and order as encryStringWithStr, but hashing
	 * and SM4-ECB run through the CFCA session, and Base64 uses the CFCA helpers.
	 * SM3HashDataWithoutZValue gives the plain SM3 digest, without the SM2 user-identity prefix.
	 */
	public static String encryString(byte[] reqByte, byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		byte[] shaValue = HashUtil.SM3HashDataWithoutZValue(reqByte, session);
		//签名值::用加密密钥对报文数据哈希值(摘要串)进行加密
		byte[] signValueBytes = EncryptUtil.encrypt(new Mechanism(Mechanism.SM4_ECB), new SecretKeySpec(cntrKey, "SM4"), shaValue, session);
		//原数据::用随机密钥对报文加密
		byte[] reqBySM4 = EncryptUtil.encrypt(new Mechanism(Mechanism.SM4_ECB), new SecretKeySpec(randomKey, "SM4"), reqByte, session);
		//密钥：随机密钥::用同步密钥对“随机密钥(初始明文的)”加密		
		byte[] randomKeyBySM4 = EncryptUtil.encrypt(new Mechanism(Mechanism.SM4_ECB), new SecretKeySpec(syncKey, "SM4"), randomKey, session);

		StringBuilder reqSB = new StringBuilder("{");
		JsonUtils.appendField(reqSB, "ScrtSgn",  Utils.CFCAEncryptByBASE64(signValueBytes), true);
		JsonUtils.appendField(reqSB, "ScrtData", Utils.CFCAEncryptByBASE64(reqBySM4), true);
		JsonUtils.appendField(reqSB, "ScrtKey",  Utils.CFCAEncryptByBASE64(randomKeyBySM4), false);

		return reqSB.toString();
	}
	
	/**
	 * Signs the plaintext with the merchant SM2 private key and prepends the signature to the
	 * body. That combined block is SM4-encrypted under randomKey as Head. randomKey is
	 * SM2-encrypted with the open public key as ScrtKey, and the signature is also sent in Base64
	 * as ScrtSgn.
	 */
	private static StringBuilder encryString(ApiConfigBean apiConfigBean, String reqJson, byte[] randomKey) throws Exception {
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("加密前的请求报文=[" + reqJson + "]");
		}
		// The empty-input check runs after the debug log, so an empty request is still logged
		// before null is returned.
		if (null==reqJson || "".equals(reqJson)) {
			return null;
		}
		
		StringBuilder reqSB = new StringBuilder("{");
		String scrtKey = "";
		String head = "";

		//签名
		byte[] destBytes = reqJson.getBytes("UTF-8");
		byte[] sign = SM2Utils.signByPrivateKey(destBytes, apiConfigBean.getKeyStoreFactory().getmerchantPrivatekey());
		String signStr = Utils.encryptByBASE64(sign);

		//合并签名串和明文串
    	int destBytesLength = destBytes.length;
    	int signLength = sign.length;
    	// Layout is signature first, then body: a 64-byte signature and a 100-byte body give 164
    	// bytes, with the body starting at offset 64.
    	byte[] combineBytes = new byte[destBytesLength + signLength];//构造一个新数组	
    	System.arraycopy(sign, 0, combineBytes, 0, signLength);
    	System.arraycopy(destBytes, 0, combineBytes, signLength, destBytesLength);

    	head = Utils.encryptByBASE64(SM4Utils.encryptData_ECB(randomKey, combineBytes));
		scrtKey = Utils.encryptByBASE64(SM2Utils.encrypt(randomKey,
				apiConfigBean.getKeyStoreFactory().getOpenPublicKey()));
				
		JsonUtils.appendField(reqSB, "Head", head, true);
		JsonUtils.appendField(reqSB, "ScrtKey", scrtKey, true);
		JsonUtils.appendField(reqSB, "ScrtSgn", signStr, false);
	
			
		return reqSB;
	}



	public static Map<String, Object> decryService(byte[] json,byte[] randomKey, byte[] cntrKey) throws Exception {
		// Decodes the raw response as UTF-8, then delegates to the String overload.
		return decryService(new String(json,"UTF-8"), randomKey, cntrKey);

	}
	
	public static Map<String, Object> decryServiceWithStr(byte[] json,byte[] randomKey, byte[] cntrKey) throws Exception {
		return decryServiceWithStr(new String(json,"UTF-8"), randomKey, cntrKey);
	}

	/*
	 * 解密响应String
	 */
	public static String decryServiceString(String json,byte[] randomKey, byte[] cntrKey) throws Exception {
		// Keeps only the rebuilt Head/Data JSON from decryService; the dev flag is dropped.
		String respJson = "";
		Map<String, Object> resultMap = decryService(json, randomKey, cntrKey);
		if (null != resultMap) {
			respJson = (String) resultMap.get("respValue");
		}
		return respJson;
	}
	
	

	
	/*
	 * 解密响应String
	 */
	public static Map<String, Object> decryServiceWithStr(String json,byte[] randomKey, byte[] cntrKey) throws Exception {
		// Unlike decryService, this path has no RET_MSG pass-through. Head is read as a JSON
		// string, while Data must be a nested object and is reserialized with WriteMapNullValue,
		// so null fields are kept.
		boolean dev = false;
		Map<String, Object>  result = new HashMap<String, Object>();		

		String respJson = decryStringWithStr(json, randomKey, cntrKey);
		JSONObject resMap = JsonUtils.getJSONObjectWithData(respJson);

		String headStr = resMap.getString("Head");
		
		String dataStr = resMap.getJSONObject("Data").toString(SerializerFeature.WriteMapNullValue);

		JSONObject headMap = JsonUtils.getJSONObjectWithData(headStr);
		String ircd = headMap.getString("Txn_Rsp_Cd_Dsc");
		// Only for 000000 and OPN0100014 are the visible code and message replaced by
		// SYS_RESP_CODE and SYS_RESP_DESC. For example, Head
		// {"Txn_Rsp_Cd_Dsc":"000000","SYS_RESP_CODE":"X1","SYS_RESP_DESC":"ok"} becomes
		// {"Txn_Rsp_Cd_Dsc":"X1","Txn_Rsp_Inf":"ok"} with dev false. OPN0100014 and OPN0100003 set
		// dev true.
		if("000000".equals(ircd) || "OPN0100014".equals(ircd) ){
			headMap.put("Txn_Rsp_Cd_Dsc", headMap.get("SYS_RESP_CODE"));
			headMap.put("Txn_Rsp_Inf", headMap.get("SYS_RESP_DESC"));
			if("OPN0100014".equals(ircd)){
				dev =true;
			}
		}else if("OPN0100003".equals(ircd)){
			dev =true;
		}
		// The SYS_ fields are removed for every code, not only for the ones that were remapped.
		headMap.remove("SYS_RESP_CODE");
		headMap.remove("SYS_RESP_DESC");
		String header = JsonUtils.objToJSON(headMap);
		
		// Rebuilds the response as {"Head":...,"Data":...}, the same shape CoverHeadService
		// produces for requests.
		StringBuilder sb = new StringBuilder("{");
		JsonUtils.appendStruct(sb, "Head", header, true);
		JsonUtils.appendStruct(sb, "Data", dataStr, false);

		result.put("respValue", sb.toString());
		result.put("dev", dev);
		return result;
	}
	
	/*
	 * 解密响应
	 */
	public static String decryStringWithStr(String respJson, byte[] randomKey, byte[] cntrKey) throws Exception {
		// A response whose Head code is OPN0100003 is returned unchanged, with no decryption or
		// signature check.
		if(isTokenInval(respJson)) return respJson;
			
		JSONObject map =JsonUtils.getJSONObjectWithData(respJson);
		String scrtData = map.getString("ScrtData");
		String sgn = map.getString("ScrtSgn");

		byte[] respByte = SM4Utils.decryptData_ECB(randomKey, Utils.decryptByBASE64(scrtData));
		String respMsg = new String(respByte, "UTF-8");
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("解密后的响应报文=[" + respMsg + "]");
		}

		// Recomputes the sign exactly as encryStringWithStr builds it on the request side, so both
		// sides must hold the same cntrKey.
		byte[] shaValue = SM3Utils.hash(respByte);
		byte[] signValueBytes = SM4Utils.encryptData_ECB(cntrKey, shaValue);

		String sgnStr = Utils.encryptByBASE64(signValueBytes);
		// The comparison is between Base64 strings, so both sides must use the same Base64
		// encoder; a mismatch or a missing ScrtSgn throws CHERSA_ERROR.
		boolean checkSignValue = signMatches(sgnStr, sgn);
		if (!checkSignValue) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}
		return respMsg;
	}
	/*
	 * 解密响应
	 */
	public static Map<String, Object> decryService(String json,byte[] randomKey, byte[] cntrKey) throws Exception {
		boolean dev = false;
		Map<String, Object>  result = new HashMap<String, Object>();		
		// Any response text that contains RET_MSG anywhere is returned as-is with dev false,
		// before any decryption or JSON parsing.
		if (json.contains("RET_MSG")) {
			result.put("respValue", json);
			result.put("dev", false);
			return result;
		}

		String respJson = decryString(json, randomKey, cntrKey);
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("解密后的报文:{}", respJson);
		}
		JSONObject resMap = JsonUtils.getJSONObjectWithData(respJson);//实际的头体字符串报文
		String headStr = resMap.getString("Head");
		// Data is reserialized with WriteMapNullValue so that fields with null values survive into
		// respValue.
		String dataStr = resMap.getJSONObject("Data").toString(SerializerFeature.WriteMapNullValue);

		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("Map转换后的报文headStr:{}", headStr);
			LoggerManager.nbsdkLogger.debug("Map转换后的报文dataStr:{}", dataStr);
		}
		Map headMap = JsonUtils.getJSONObjectWithData(headStr);
		
		
		// Applies the same code remapping and dev rules as decryServiceWithStr, here through a raw
		// Map view of the header.
		String ircd = (String) headMap.get("Txn_Rsp_Cd_Dsc");
		if("000000".equals(ircd) || "OPN0100014".equals(ircd) ){
			headMap.put("Txn_Rsp_Cd_Dsc", headMap.get("SYS_RESP_CODE"));
			headMap.put("Txn_Rsp_Inf", headMap.get("SYS_RESP_DESC"));
			if("OPN0100014".equals(ircd)){
				dev =true;
			}
		}else if("OPN0100003".equals(ircd)){
			dev =true;
		}
		headMap.remove("SYS_RESP_CODE");
		headMap.remove("SYS_RESP_DESC");
		String header = JsonUtils.objToJSON(headMap);

		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("header: {}", header);
			LoggerManager.nbsdkLogger.debug("data: {}", dataStr);
		}
		StringBuilder sb = new StringBuilder("{");
		JsonUtils.appendStruct(sb, "Head", header, true);
		JsonUtils.appendStruct(sb, "Data", dataStr, false);

		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("respValue: {}", sb.toString());
		}
		result.put("respValue", sb.toString());
		result.put("dev", dev);
		return result;

	}
	
	private static String decry(byte[] respJsonByte, byte[] randomKey, byte[] cntrKey) throws Exception {
		return decryString(new String(respJsonByte,"UTF-8"), randomKey, cntrKey);
	}

	public static String decryString(String respJson, byte[] randomKey, byte[] cntrKey) throws Exception {
		// Session-based counterpart of encryString: it decrypts ScrtData under randomKey, then
		// recomputes SM4(cntrKey, SM3(plaintext)) and compares it with ScrtSgn before returning
		// the plaintext.
		if(isTokenInval(respJson)) return respJson;
			
		JSONObject map =JsonUtils.getJSONObjectWithData(respJson);
		String scrtData = map.getString("ScrtData");
		String sgn = map.getString("ScrtSgn");
		
		byte[] respByte = EncryptUtil.decrypt(new Mechanism(Mechanism.SM4_ECB), new SecretKeySpec(randomKey, "SM4"), Utils.CFCADecryptByBASE64(scrtData), session);
		String respMsg = new String(respByte, "UTF-8");
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("解密后的响应报文=[" + respMsg + "]");
		}
		byte[] shaValue = HashUtil.SM3HashDataWithoutZValue(respByte, session);
		
		byte[] signValueBytes = EncryptUtil.encrypt(new Mechanism(Mechanism.SM4_ECB), new SecretKeySpec(cntrKey, "SM4"), shaValue, session);

		String sgnStr = Utils.CFCAEncryptByBASE64(signValueBytes);
		boolean checkSignValue = signMatches(sgnStr, sgn);
		if (!checkSignValue) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}
		return respMsg;
	}
	
	/**
	 * Returns true only when the JSON has a non-empty Head whose Txn_Rsp_Cd_Dsc equals OPN0100003.
	 * An encrypted envelope has no Head and yields false. Any exception, such as a missing code,
	 * is logged and also yields false.
	 */
	private static boolean isTokenInval(String json){
		try {
			JSONObject resMap = JsonUtils.getJSONObjectWithData(json);
			String headStr = resMap.getString("Head");
			if(null==headStr || "".equals(headStr)) return false;
			
			JSONObject headMap = JsonUtils.getJSONObjectWithData(headStr);
			String ircd = headMap.getString("Txn_Rsp_Cd_Dsc");
			if(ircd.equals("OPN0100003")){
				return true;
			}else{
				return false;
			}
		} catch (Exception e) {
			LoggerManager.nbsdkLogger.error("token inval error");
		}
		
		return false;

	}

	private static boolean signMatches(String expected, String actual) throws Exception {
		// A null actual value gives false. MessageDigest.isEqual compares the full arrays rather
		// than stopping at the first differing byte.
		return actual != null && MessageDigest.isEqual(expected.getBytes("UTF-8"), actual.getBytes("UTF-8"));
	}
	
	
	//=====================带[appkey]参数的方法================================================
	public static byte[] encryService(String appkey, String reqJson,byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws SDKException {

		// Produces the same envelope as encryServiceWithStr, built by the SM3Utils/SM4Utils path.
		byte[] value = null;
		try {
			byte[] reqByte = reqJson.getBytes("UTF-8");
			value = encry(appkey,reqByte, randomKey, cntrKey, syncKey);
			
		}catch (Exception e) {
			if (LoggerManager.nbsdkLogger.isErrorEnabled()) {
				LoggerManager.nbsdkLogger.error("执行安全策略异常", e);
			}
			throw new SDKException(SDKExceptionEnums.SECURITY_ERROR) ;
		}
		return value;
	}
	
	private static byte[] encry(String appkey, byte[] reqByte, byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		return encryString(appkey,reqByte, randomKey, cntrKey, syncKey).getBytes("UTF-8");
	}
	
	/**
	 * Same field order and primitives as encryStringWithStr.
	 */
	private static String encryString(String appkey, byte[] reqByte, byte[] randomKey, byte[] cntrKey, byte[] syncKey) throws Exception {
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("加密前的请求报文=[" + new String(reqByte, "UTF-8") + "]");
		}
		StringBuilder reqSB = new StringBuilder("{");

		byte[] shaValue = SM3Utils.hash(reqByte);
		byte[] signValueBytes = SM4Utils.encryptData_ECB(cntrKey, shaValue);
		JsonUtils.appendField(reqSB, "ScrtSgn", Utils.encryptByBASE64(signValueBytes), true);

		byte[] reqBySM4 = SM4Utils.encryptData_ECB(randomKey, reqByte);
		JsonUtils.appendField(reqSB, "ScrtData", Utils.encryptByBASE64(reqBySM4), true);

		byte[] randomKeyBySM4 = SM4Utils.encryptData_ECB(syncKey, randomKey);
		JsonUtils.appendField(reqSB, "ScrtKey", Utils.encryptByBASE64(randomKeyBySM4), false);

		return reqSB.toString();
	}

	public static Map<String, Object> decryService(String appkey, byte[] json,byte[] randomKey, byte[] cntrKey) throws Exception {
		return decryService(appkey, new String(json,"UTF-8"), randomKey, cntrKey);

	}
	
	public static Map<String, Object> decryService(String appkey, String json,byte[] randomKey, byte[] cntrKey) throws Exception {
		// Decrypts through the session-based decryString. Unlike the other decoders, Head must be
		// a nested JSON object here, not a string, or getJSONObject fails.
		boolean dev = false;
		Map<String, Object>  result = new HashMap<String, Object>();
		
		String respJson = decryString(json, randomKey, cntrKey);
		JSONObject resMap = JsonUtils.getJSONObjectWithData(respJson);

		String headStr = resMap.getJSONObject("Head").toString(SerializerFeature.WriteMapNullValue);
		String dataStr = resMap.getJSONObject("Data").toString(SerializerFeature.WriteMapNullValue);

		JSONObject headMap = JsonUtils.getJSONObjectWithData(headStr);
		// Same remapping as the other decoders: 000000 and OPN0100014 take SYS_RESP_CODE and
		// SYS_RESP_DESC, OPN0100014 and OPN0100003 set dev, and the SYS_ fields are always
		// removed.
		String ircd = headMap.getString("Txn_Rsp_Cd_Dsc");
		if("000000".equals(ircd) || "OPN0100014".equals(ircd) ){
			headMap.put("Txn_Rsp_Cd_Dsc", headMap.get("SYS_RESP_CODE"));
			headMap.put("Txn_Rsp_Inf", headMap.get("SYS_RESP_DESC"));
			if("OPN0100014".equals(ircd)){
				dev =true;
			}
		}else if("OPN0100003".equals(ircd)){
			dev =true;
		}
		headMap.remove("SYS_RESP_CODE");
		headMap.remove("SYS_RESP_DESC");
		String header = JsonUtils.objToJSON(headMap);
		
		StringBuilder sb = new StringBuilder("{");
		JsonUtils.appendStruct(sb, "Head", header, true);
		JsonUtils.appendStruct(sb, "Data", dataStr, false);

		result.put("respValue", sb.toString());
		result.put("dev", dev);
		return result;

	}
	
	private static String decryString(String appkey, String respJson, byte[] randomKey, byte[] cntrKey) throws Exception {
		if(isTokenInval(respJson)) return respJson;
			
		JSONObject map =JsonUtils.getJSONObjectWithData(respJson);
		String scrtData = map.getString("ScrtData");
		String sgn = map.getString("ScrtSgn");
		byte[] respByte = SM4Utils.decryptData_ECB(randomKey, Utils.decryptByBASE64(scrtData));
		String respMsg = new String(respByte);
		if (LoggerManager.nbsdkLogger.isDebugEnabled()) {
			LoggerManager.nbsdkLogger.debug("解密后的响应报文=[" + respMsg + "]");
		}
		byte[] shaValue = SM3Utils.hash(respByte);
		byte[] signValueBytes = SM4Utils.encryptData_ECB(cntrKey, shaValue);

		String sgnStr = Utils.encryptByBASE64(signValueBytes);
		boolean checkSignValue = signMatches(sgnStr, sgn);
		if (!checkSignValue) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}
		return respMsg;
	}

}
