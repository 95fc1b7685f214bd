/*
 * Translates a virtual system name through the config's vsys map and returns the input unchanged
 * when no mapping exists.
 */
package com.velrator.file.helper;

import com.velrator.file.FtpClientConfig;

public class SysNameHelper
{
    public static String map(FtpClientConfig config, String vsysName)
    {
        String sysname = config.getVsysMap().get(vsysName);
        return sysname == null ? vsysName : sysname;
    }
}
