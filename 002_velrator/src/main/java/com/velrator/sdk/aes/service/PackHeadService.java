/*
 * Builds the SDKRequestHead sent with each SDK request, from an ApiConfigBean, the caller's token,
 * local IP and MAC addresses, the current time and new random values. The two builders fill the
 * same fields in the same way. The one difference is that only packReqHeadByBean sets Serial_No,
 * which it reads from the configured key store factory. SDK_Sgn always starts empty, and each call
 * gets a new random number and journal number.
 */
package com.velrator.sdk.aes.service;

import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.utils.DateUtil;
import com.velrator.sdk.aes.utils.LocalAddressUtil;
import com.velrator.sdk.aes.utils.RandomKey;

import java.util.UUID;

public class PackHeadService {

	public static SDKRequestHead packReqHeadByBean(ApiConfigBean apiConfigBean, String token) throws Exception{	
		SDKRequestHead head = new SDKRequestHead();
		head.setAPP_Key(apiConfigBean.getAppKey());	
		// getKeyStoreFactory() must return non-null here, or the call ends with a
		// NullPointerException.
		head.setSerial_No(apiConfigBean.getKeyStoreFactory().getMerchantSerialNo());
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());
		head.setIP_Adr(LocalAddressUtil.getIpAddress());
		head.setTxn_ModDsc(apiConfigBean.getCertModesc());
		head.setSDK_VNo("1.7.0");
		head.setSDK_Sgn("");
		// Date and time come from one clock reading, so the two parts always describe the same
		// instant.
		String[] date = DateUtil.getDateTime();	
		head.setRqs_Dt(date[0]);	
		head.setRqs_Tm(date[1]);
		// A new random UUID is made on every call, so no two heads share a journal number.
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());
		head.setMer_Name(apiConfigBean.getMerchantName());
		head.setSub_Mer_Name(apiConfigBean.getSubMerchantName());
		head.setSub_Mer_ID(apiConfigBean.getSubMerchantId());
		return head;	
	}
	
	public static SDKRequestHead packReqHeadByJson(ApiConfigBean apiConfigBean,
			String productID, String token) throws Exception {
		SDKRequestHead head = new SDKRequestHead();	
		head.setAPP_Key(apiConfigBean.getAppKey());	
		head.setRndm_Num(new String(RandomKey.getKey(16)));
		head.setAPP_Token(token);
		head.setMAC_Adr(LocalAddressUtil.getMacAddress());	
		head.setIP_Adr(LocalAddressUtil.getIpAddress());	
		head.setTxn_ModDsc(apiConfigBean.getCertModesc());	
		head.setSDK_VNo("1.7.0");	
		head.setSDK_Sgn("");
		String[] date = DateUtil.getDateTime();	
		head.setRqs_Dt(date[0]);
		head.setRqs_Tm(date[1]);
		head.setRqs_Jrnl_No(UUID.randomUUID().toString());	
		head.setMer_Name(apiConfigBean.getMerchantName());
		head.setSub_Mer_Name(apiConfigBean.getSubMerchantName());
		head.setSub_Mer_ID(apiConfigBean.getSubMerchantId());	
		return head;	
	}	
}
