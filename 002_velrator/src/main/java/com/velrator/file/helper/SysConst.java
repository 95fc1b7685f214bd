/*
 * Holds the default charset, piece sizes, and connect and socket timeout intervals with retry
 * counts; DefPieceNum also seeds NetworkSpeedCtrlHelper.
 */
package com.velrator.file.helper;

import java.nio.charset.Charset;

public class SysConst
{
    public static final Charset DefCharset = Charset.forName("UTF-8");
    
    public static final int DefPieceNum = 524288;
    
    public static final int DefMinPieceNum = 1024;
    
    public static final int DefConnectTimeOutInterval = 20000;
    
    public static final int DefConnectTimeOutRetryCount = 1;
    
    public static final int DefSoTimeOutInterval = 2000;
    
    public static final int DefSoTimeOutRetryCount = 300;
}
