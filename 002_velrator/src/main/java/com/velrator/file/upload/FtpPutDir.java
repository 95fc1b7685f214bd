/*
 * Uploads a local directory by sending each file in it as a separate FtpPut, in list order. Each
 * remote path is the remote directory plus the file's path relative to the local directory. The
 * constructor turns a mode number into encryption, compression and piece flags, and keeps the raw
 * mode, which doPutFileDir passes unchanged to every FtpPut. doPutFileDir first runs check, then
 * lists the files, then uploads them one after another.
 */
package com.velrator.file.upload;

import com.velrator.file.BaseFtp;
import com.velrator.file.FtpClientConfig;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.file.FtsFile;
import com.velrator.file.common.utils.FileUtil;
import com.velrator.file.report.FtpPutReport;
import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 上传文件夹
 */
public class FtpPutDir extends BaseFtp {
    private static final Logger log = LoggerFactory.getLogger(FtpPutDir.class);

    public static boolean forTest = false;

    public static int sleepSeconds = 5;

    private int mode = 0; // 传送模式 0=普通 1=加密 2=压缩 3=加密且压缩 4=分片 5=加密且分片 6=压缩且分片 7=加密且压缩且分片

    private String sysname;

    private String tranCode;// 交易码

    private String remoteFileName;

    // 要上传的本地目录
    private String localFileName;

    // 本次上传的文件是否重命名
    private boolean fileRename;

    // 是否包含子目录中的文件
    private boolean subDir = false;

    private String targetSysname;

    private String targetFileName;

    private String vsysmap;

    private boolean sync;

    private boolean scrtFlag;

    private boolean pieceFlag;

    private String compressMode;

    private boolean pack;

    private boolean dontRoute;

    private String lastRemoteFileName;

    private long fileSize;

    private long position;

    private String md5;

    private FtsFile escFile;

    private Properties prop;

    private FtpPutReport report;

    private String remoteTmpFileMd5;

    private boolean resumeFlag;


    private Socket socket;

    private InputStream in;

    private OutputStream out;

    private String returnFilePath;

    private byte[] desKey;

    private final int bufLen = 1024 * 1024;

    private int timeOutInterval = 20 * 1000;// 20s

    private int timeOutRetryCount = 1;// 超时重连次数

    private int currTimeOut;// 当前连续发生超时的次数


    private long startTime = 0;


    /*
     * localFileName - 本地目录路径
     * 
     * remoteFileName - 远程目录路径
     * 
     * mode - 上传模式 0=普通 1=加密 2=压缩 3=加密且压缩 4=分片 5=加密且分片 6=压缩且分片 7=加密且压缩且分片
     */
    public FtpPutDir(String localFileName, String remoteFileName, String tranCode, boolean subDir,
            int mode, FtpClientConfig config) {
        // Mode works as a bit set: bit 0 (1) sets encryption, bit 1 (2) sets compression and bit 2
        // (4) sets piece transfer. So mode 6 = 2 + 4 gives compression and pieces without
        // encryption, and any value outside 1 to 7, including 0, leaves all three flags false.
        boolean scrtFlag = false;
        boolean compressFlag = false;
        boolean pieceFlag = false;
        if (mode == 1) {
            scrtFlag = true;
        }
        else if (mode == 2) {
            compressFlag = true;
        }
        else if (mode == 3) {
            scrtFlag = true;
            compressFlag = true;
        }
        else if (mode == 4) {
            pieceFlag = true;
        }
        else if (mode == 5) {
            scrtFlag = true;
            pieceFlag = true;
        }
        else if (mode == 6) {
            compressFlag = true;
            pieceFlag = true;
        }
        else if (mode == 7) {
            scrtFlag = true;
            compressFlag = true;
            pieceFlag = true;
        }

        this.mode = mode;
        this.subDir = subDir;
        this.tranCode = tranCode;
        this.localFileName = localFileName;
        this.remoteFileName = remoteFileName;
        this.scrtFlag = scrtFlag;
        // Compression is recorded as the mode name "gzip"; when compression is off, compressMode
        // stays null.
        if (compressFlag) {
            this.compressMode = "gzip";
        }
        this.pieceFlag = pieceFlag;
        this.config = config;
    }

    /**
     * Only a path that exists and is a regular file is rejected, with FtpException FTSE0525; a
     * path that does not exist is not rejected here.
     */
    private void check() throws IOException, FtpException {
        File lf = new File(localFileName);
        if (lf.exists() && lf.isFile()) {
            throw new FtpException("FTSE0525");
        }
    }

    /**
     * Uploads every file under localFileName one at a time. The catch is outside the loop, so the
     * first failure stops the remaining files. Errors are logged and rethrown.
     */
    public void doPutFileDir() throws IOException, FtpException {
        List<String> fileDirPathList = new ArrayList<String>();
        try {
            check();
            FileUtil.getlocalFileList(fileDirPathList, new File(localFileName), subDir);
            log.info("文件夹[{}]包含文件数：{}", localFileName, fileDirPathList.size());
            for (String localFileAbsolutePath : fileDirPathList) {

                // Strips localFileName and one separator character from the listed path. For
                // example, local dir /data/in and file /data/in/a/b.txt give a/b.txt, so remote
                // dir rr yields rr/a/b.txt with a Unix separator. This relies on every listed path
                // starting with localFileName exactly as given, with no trailing separator on it.
                String remoteName = remoteFileName + File.separator
                        + localFileAbsolutePath.substring(localFileName.length() + 1);
                // Each file gets its own FtpPut built from this.config.
                FtpPut ftpPut = new FtpPut(localFileAbsolutePath, remoteName, tranCode, this.mode,
                        this.config);
                // The upload runs synchronously, so the next file starts only after this call
                // returns; the returned remote path is only logged.
                String rf = ftpPut.doPutFile();

                log.info("上传文件[{}] 到 [{}]", localFileAbsolutePath, rf);

            }
        } catch (Exception e) {
            log.error("上传文件夹出错！", e);
            throw e;
        }

    }

    /**
     * Sample run in plain mode 0 with subDir false, so only files directly inside the sample
     * directory go to remote directory rr under code fts001.
     */
    public static void main(String[] args) throws IOException, FtpException {
        FtpPutDir ftpPutDir = null;
        try {
            ftpPutDir = new FtpPutDir("/Volumes/Work/ESB/show/fts/demo/fts001", "rr", "fts001",
                    false, 0, FtpClientConfig.getInstance());
        } catch (FtpException e) {
            e.printStackTrace();
            return;
        }
        ftpPutDir.doPutFileDir();
    }


}
