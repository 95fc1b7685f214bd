/*
 * Holds the SDK version string, the client language tag and notes on dependency upgrades.
 */
package com.velrator.sdk.aes.param;

public class Version {
	/**
	 * SDK版本号
	 */
	public static final String VERSION = "1.5.2";
	public static final String TXN_MODDSC = "java";

	public static final String[] UPDATE_INFO = {"fastjson升级到1.2.83版本",
												"tomcat升级到8.5.64版本"};
}
