/*
 * Process-wide settings kept in plain, non-final static fields that any caller can change.
 */
package com.velrator.file.common.constant;

public class SysCfg {

    public static boolean printDtoJson = false;

    /**
     * 下载文件时，默认 window 大小
     */
    public static int defPieceNum = 512 * 1024;
}
