/*
 * Every public constructor ends in the private one, which stores the code for getCode. The first
 * three pass the code through describe, and those given a connection number append "#nano:" and
 * that number. The String constructor uses the caller's text unchanged.
 */
package com.velrator.file.common.error;

/**
 * A file-transfer error with its FTSE code. The message is the code, what it means where known,
 * and the connection number.
 */
public class FtpException extends Exception {

    private final String code;

    public FtpException(String code) {
        this(code, describe(code), null);
    }

    public FtpException(String code, long nano) {
        this(code, describe(code) + "#nano:" + nano, null);
    }

    public FtpException(String code, long nano, Throwable cause) {
        this(code, describe(code) + "#nano:" + nano, cause);
    }

    public FtpException(String code, String msg) {
        this(code, msg, null);
    }

    private FtpException(String code, String msg, Throwable cause) {
        super(msg, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    private static String describe(String code) {
        // Each known FTSE code maps to a fixed description. Any other code is its own message, so
        // new FtpException("FTSE9999", 5, e) reads "FTSE9999#nano:5".
        switch (code) {
            case "FTSE0502": return "文件不存在";
            case "FTSE0508": return "文件内容MD5校验失败";
            case "FTSE0509": return "文件读取出错";
            case "FTSE0510": return "文件写入出错";
            case "FTSE0525": return "本地路径不是目录";
            case "FTSE1001": return "用户认证失败";
            case "FTSE1002": return "连接服务端失败";
            case "FTSE1005": return "通讯出错";
            case "FTSE2009": return "api版本不同";
            default: return code;
        }
    }
}
