package com.velrator.sdk.aes.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON text built by hand: a caller opens the object with "{", then each append adds one member
 * and either "," (more to come) or the closing "}".
 */
public class JsonUtils {

    /** Appends "name":"value", the value as a JSON string. */
    public static void appendField(StringBuilder sb, String name, String value, boolean more) {
        sb.append(JSON.toJSONString(name)).append(':').append(JSON.toJSONString(value));
        sb.append(more ? "," : "}");
    }

    /** Appends "name":json, the json text as it is. */
    public static void appendStruct(StringBuilder sb, String name, String json, boolean more) {
        sb.append(JSON.toJSONString(name)).append(':').append(json);
        sb.append(more ? "," : "}");
    }

    public static String objToJSON(Object obj) {
        return JSON.toJSONString(obj);
    }

    /** The object's members, nested objects and arrays as their JSON text. */
    public static Map<String, String> getMapObj(String json) {
        JSONObject object = getJSONObjectWithData(json);
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String key : object.keySet()) {
            map.put(key, object.getString(key));
        }
        return map;
    }

    /** Parses a JSON object, keeping its members in their order. */
    public static JSONObject getJSONObjectWithData(String json) {
        return JSON.parseObject(json, Feature.OrderedField);
    }
}
