/*
 * Returns the supplied value, or the given default when the value is null; the Integer and Long
 * overloads unbox to primitives.
 */
package com.velrator.file.utils;

public class NullDefTool {
	public static int defNull(Integer integer,int def){
		if(integer==null){
			return def;
		}
		return integer.intValue();
	}
	public static long defNull(Long l,long def){
		if(l==null){
			return def;
		}
		return l.longValue();
	}
	public static String defNull(String str,String def){
		if(str==null){
			return def;
		}
		return str;
	}
	public static <T> T defNull(T tObj,T def){
		if(tObj==null){
			return def;
		}
		return tObj;
	}
}
