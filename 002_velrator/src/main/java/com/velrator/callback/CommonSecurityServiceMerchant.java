package com.velrator.callback;

import com.alibaba.fastjson.JSONObject;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.utils.JsonUtils;
import com.velrator.sdk.gm.SM2Utils;
import com.velrator.sdk.gm.Utils;
import com.velrator.sdk.gm.gmnew.SM4Utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import nbcb.cfca.sadk.algorithm.common.Mechanism;
import nbcb.cfca.sadk.lib.crypto.JCrypto;
import nbcb.cfca.sadk.util.EncryptUtil;

/**
 * The merchant's end of the platform's messages, in the form CommonSecurityService.encryService
 * builds: Head is the SM4 (random key) of signature and message, ScrtKey the random key SM2-encrypted
 * to the receiver's public key, ScrtSgn the sender's SM2 signature. The merchant decrypts ScrtKey
 * with its private key and verifies with the platform public key; it signs with its private key
 * and encrypts to the platform public key. Certificate mode does SM4 through the CFCA session,
 * platform mode through gm.
 */
public class CommonSecurityServiceMerchant {

	/** 证书模式加密 */
	public static String encryService(ApiConfigBean apiConfigBean, String data, byte[] secretKey) throws Exception {
		return encry(apiConfigBean, data.getBytes("UTF-8"), secretKey, true);
	}

	/** 平台模式加密 */
	public static String encryStringWithStr(ApiConfigBean apiConfigBean, byte[] data, byte[] secretKey) throws Exception {
		return encry(apiConfigBean, data, secretKey, false);
	}

	/** 证书模式解密 */
	public static String decryService(ApiConfigBean apiConfigBean, String json) throws Exception {
		return decry(apiConfigBean, json, true);
	}

	/** 平台模式解密 */
	public static String decryStringWithStr(ApiConfigBean apiConfigBean, String json) throws Exception {
		return decry(apiConfigBean, json, false);
	}

	private static String encry(ApiConfigBean apiConfigBean, byte[] data, byte[] secretKey, boolean cfca) throws Exception {
		byte[] sign = SM2Utils.signByPrivateKey(data, apiConfigBean.getKeyStoreFactory().getmerchantPrivatekey());
		byte[] combine = new byte[sign.length + data.length];
		System.arraycopy(sign, 0, combine, 0, sign.length);
		System.arraycopy(data, 0, combine, sign.length, data.length);

		StringBuilder sb = new StringBuilder("{");
		JsonUtils.appendField(sb, "Head", Utils.encryptByBASE64(sm4(true, secretKey, combine, cfca)), true);
		JsonUtils.appendField(sb, "ScrtKey", Utils.encryptByBASE64(SM2Utils.encrypt(secretKey,
				apiConfigBean.getKeyStoreFactory().getOpenPublicKey())), true);
		JsonUtils.appendField(sb, "ScrtSgn", Utils.encryptByBASE64(sign), false);
		return sb.toString();
	}

	private static String decry(ApiConfigBean apiConfigBean, String json, boolean cfca) throws Exception {
		JSONObject map = JsonUtils.getJSONObjectWithData(json);
		byte[] secretKey = SM2Utils.decrypt(Utils.decryptByBASE64(map.getString("ScrtKey")),
				apiConfigBean.getKeyStoreFactory().getmerchantPrivatekey());
		byte[] combine = sm4(false, secretKey, Utils.decryptByBASE64(map.getString("Head")), cfca);
		byte[] sign = Utils.decryptByBASE64(map.getString("ScrtSgn"));
		if (combine.length < sign.length || !MessageDigest.isEqual(sign, Arrays.copyOf(combine, sign.length))) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}
		byte[] data = Arrays.copyOfRange(combine, sign.length, combine.length);
		if (!SM2Utils.verifyByPublicKey(data, apiConfigBean.getKeyStoreFactory().getOpenPublicKey(), sign)) {
			throw new SDKException(SDKExceptionEnums.CHERSA_ERROR);
		}
		return new String(data, "UTF-8");
	}

	private static byte[] sm4(boolean encrypt, byte[] key, byte[] data, boolean cfca) throws Exception {
		if (!cfca) {
			return encrypt ? SM4Utils.encryptData_ECB(key, data) : SM4Utils.decryptData_ECB(key, data);
		}
		Mechanism mechanism = new Mechanism(Mechanism.SM4_ECB);
		SecretKeySpec spec = new SecretKeySpec(key, "SM4");
		return encrypt ? EncryptUtil.encrypt(mechanism, spec, data, session())
				: EncryptUtil.decrypt(mechanism, spec, data, session());
	}

	private static nbcb.cfca.sadk.lib.crypto.Session session;

	/** The CFCA session, opened on first use and kept, as CommonSecurityService keeps its own. */
	private static synchronized nbcb.cfca.sadk.lib.crypto.Session session() throws Exception {
		if (session == null) {
			JCrypto.getInstance().initialize("JSOFT_LIB", null);
			session = JCrypto.getInstance().openSession("JSOFT_LIB");
		}
		return session;
	}
}
