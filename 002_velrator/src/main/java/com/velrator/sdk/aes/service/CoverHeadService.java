/*
 * Serializes a request head and a body object to JSON and joins them into a single
 * {"Head":...,"Data":...} object string.
 */
package com.velrator.sdk.aes.service;

import com.alibaba.fastjson.JSON;
import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.utils.JsonUtils;

/**
 * 
 * 
 * 报文数据覆盖服务
 */
public class CoverHeadService {
	/*
	 * 报文数据覆盖服务
	 * 字符串拼装头体json
	 */
	public static String cover(SDKRequestHead head, Object json) throws Exception {

		String headJson = JsonUtils.objToJSON(head);		
		StringBuilder sb = new StringBuilder("{");
    	JsonUtils.appendStruct(sb, "Head", headJson, true);
    	// fastjson's toJSONString leaves out null-valued fields by default, unlike the
    	// WriteMapNullValue serialization used when responses are decoded.
    	JsonUtils.appendStruct(sb, "Data", JSON.toJSONString(json), false);

    	return sb.toString();
	}
}
