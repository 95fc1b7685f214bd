/*
 * Checks whether a given address string belongs to this machine by comparing it with the text form
 * of every address on every network interface.
 */
package com.velrator.file.utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {
  public static boolean checkLocalIp(String localIp) {
    try {
      Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
      InetAddress inetAddress;
      while (nets.hasMoreElements()) {
        NetworkInterface ni = nets.nextElement();
        Enumeration<InetAddress> address = ni.getInetAddresses();
        while (address.hasMoreElements()) {
          inetAddress = address.nextElement();
          if (inetAddress.getHostAddress().equals(localIp)) {
            return true;
          }
        }
      }
    } catch (SocketException e) {
      return false;
    }
    return false;
  }
}
