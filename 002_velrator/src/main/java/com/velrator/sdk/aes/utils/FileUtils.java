/*
 * Helpers for file checks and UTF-8 text reading. Both methods report a missing file as an
 * SDKException with INITIALIZE_KEYSTORE_ERROR. readTxtFile rethrows only that not-found case. Any
 * other read error is logged, and the text read up to that point is returned, which is an empty
 * string if nothing was read.
 */
package com.velrator.sdk.aes.utils;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.system.logging.LoggerManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * 文件相关公共类
 * 
 */
public class FileUtils {
	
	/**
	 * 判断是否存在
	 * @param path
	 * @throws SDKException 
	 */
	public static void isExist(String path) throws SDKException{
		File file = new File(path);
		// exists() is also true for directories, so a directory path passes this check.
		if(!file.exists()){
			throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
		}
	}
	
	/**
	 * 读取文件内容
	 * 
	 * @param filePath
	 * @throws Exception
	 */
	public static String readTxtFile(String filePath) throws Exception {
		String allTxt = "";
		try {
			String encoding = "utf-8";// 字符编码
			File file = new File(filePath);
			// isFile() rejects directories, so a directory path takes the not-found branch below.
			if (file.isFile() && file.exists()) {
				InputStreamReader read = new InputStreamReader(new FileInputStream(file), encoding);// 考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				// 一次读一行
				while ((lineTxt = bufferedReader.readLine()) != null) {
					// Line terminators are dropped and lines are joined directly, so a file with
					// "ab" and "cd" on two lines gives "abcd".
					allTxt = allTxt + lineTxt;
				}
				// 关闭资源
				read.close();
			} else {
				LoggerManager.nbsdkLogger.error("找不到指定的文件["+file.getAbsolutePath()+"]");
				throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
			}
		} catch (Exception e) {
			// Rethrowing keeps the not-found error visible to the caller; every other exception
			// falls through to the log and return below.
			if(e instanceof SDKException){				
				throw e;
			}
			LoggerManager.nbsdkLogger.error("读取文件内容出错", e);
		}
		return allTxt;
	}

}
