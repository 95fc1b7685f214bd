/*
 * Holds a sleep time and a piece size in static fields shared by every caller of the class; reset
 * restores zero sleep and SysConst.DefPieceNum.
 */
package com.velrator.file.helper;

public class NetworkSpeedCtrlHelper
{
    private static int sleepTime = 0;
    
    /**
     * Starts at the same default that reset puts back.
     */
    private static int pieceNum = SysConst.DefPieceNum;
    
    public static void reset()
    {
        sleepTime = 0;
        pieceNum = SysConst.DefPieceNum;
    }
    
    public static int getSleepTime()
    {
        return sleepTime;
    }
    
    public static void setSleepTime(int sleepTime)
    {
        NetworkSpeedCtrlHelper.sleepTime = sleepTime;
    }
    
    public static int getPieceNum()
    {
        return pieceNum;
    }
    
    public static void setPieceNum(int pieceNum)
    {
        NetworkSpeedCtrlHelper.pieceNum = pieceNum;
    }
    
}
