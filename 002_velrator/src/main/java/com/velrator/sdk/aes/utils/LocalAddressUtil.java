package com.velrator.sdk.aes.utils;

import com.velrator.system.logging.LoggerManager;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * This host's address and the MAC address of the interface that holds it. A failure is logged and
 * gives an empty string.
 */
public class LocalAddressUtil {

    public static String getIpAddress() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("获取本机IP异常", e);
            return "";
        }
    }

    /** Upper-case hex bytes joined by '-', e.g. 00-1A-2B-3C-4D-5E. */
    public static String getMacAddress() {
        try {
            NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            byte[] mac = ni == null ? null : ni.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                sb.append(i == 0 ? "" : "-").append(String.format("%02X", mac[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("获取本机MAC异常", e);
            return "";
        }
    }
}
