package com.velrator.file.common.msg;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Data;

/**
 * One transfer message between client and node: the head fields travel as JSON (FtpConnector
 * writeHead/readHead), the piece content separately (writeCont/readCont).
 */
@Data
public class FileMsgBean {
    /** PUT or GET */
    private String optType;
    private String uid;
    /** MD5 of the user's password */
    private String passwd;
    private String sysname;
    /** the remote path */
    private String fileName;
    private String clientFileName;
    private long fileSize;
    private String tranCode;
    private String tarSysName;
    private String tarFileName;
    private boolean fileRename;
    private boolean scrtFlag;
    /** gzip or snappy; null sends the piece as it is */
    private String compressFlag;
    /** piece length */
    private int pieceNum;
    private String clientApiVersion;
    /** set by the node only when it differs from clientApiVersion */
    private String serverApiVersion;
    private String clientIp;
    /** connection number */
    private long nano;
    /** "000000" is success, else an FTSE code */
    private String errCode;
    private String errMsg;
    /** session key seed the node hands out */
    private String authSeq;
    /** where the transfer resumes */
    private long position;
    /** piece number, from 1 */
    private int fileIndex;
    private int contLen;
    private boolean lastPiece;
    /** whole-file MD5, on the last piece */
    private String md5;
    @JSONField(serialize = false, deserialize = false)
    private byte[] fileCont;
}
