package com.velrator.sdk.aes.verify;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckValueUtil {
	
	/**
	 * 数据验证
	 * @param clazz
	 * @param obj
	 * @throws Exception
	 */
	public static void check(Class<? extends Annotation> clazz, Object obj) throws Exception {
		
		// Only fields declared on obj's own class are checked. Every failing field is added to one
		// message, then a single CHECK_FAIL is thrown.
		StringBuilder sb = new StringBuilder("sdk数据校验:");
		Class<?> objClazz = obj.getClass();
	
		//查找类的属性 
		Field[] fields = objClazz.getDeclaredFields();
		boolean checkFlag = true;

		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];
			//获取属性的注解类
			Annotation anno = field.getAnnotation(clazz);
	        //判断是否使用了注解类
			if (null != anno) {
				//将属性设置为可访问
				field.setAccessible(true);
				//得到属性的注解值  
				CheckValue check = (CheckValue)anno;
				// The annotation must be CheckValue or the cast above fails. A blank pattern skips
				// the field.
				String checkValue = check.value();
				if (!"".equals(checkValue.trim())) { 
					//获取正则规则
					Pattern pattern = Pattern.compile(checkValue);  
					//获取需要被校验的字段
					String value = (String)field.get(obj);
					//校验
					Matcher m = pattern.matcher(value == null ? "" : value);
					// matches() needs the whole value to fit the pattern. A null field is checked
					// as an empty String.
					if(!m.matches()){
						sb.append("字段["+field.getName()+"]校验不通过");
						checkFlag  = false;
					}		
				}
			}     
		}
		if(!checkFlag){
			throw new SDKException(SDKExceptionEnums.CHECK_FAIL, sb.toString());
		}
	}
}
