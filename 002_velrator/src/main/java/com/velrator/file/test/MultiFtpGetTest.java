/*
 * Command-line driver that downloads one remote file through MultiFtpGet. It reads six arguments
 * and builds the downloader from the shared FtpClientConfig instance. It then applies the
 * transaction code and compression choice, and calls doGetFile. When the download fails, it prints
 * one line for each FtpGetReport that getReportList returns.
 */
package com.velrator.file.test;

import com.velrator.file.FtpClientConfig;
import com.velrator.file.MultiFtpGet;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.report.FtpGetReport;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 简单的测试demo。
 */
public class MultiFtpGetTest {


    public static void main(String[] args) throws FtpException, IOException {
        // Any other argument count prints the usage text and exits without contacting a server.
        if (args.length != 6) {
            System.out.println(
                    "请输入六个参数，以空格分隔。0-sysName(系统名称) 1-remoteFile(远程文件路径) 2-localeFile(本地文件路径) 3-tranCode(交易码) 4-scrtFlag(是否加密) 5-compress(是否压缩)");
            return;
        }
        String sysName = args[0];
        String remoteFile = args[1];
        String localFile = args[2];
        String tranCode = args[3];
        // A flag is true for "1" or for any word that commons-lang3 BooleanUtils.toBoolean
        // accepts, such as "true", "yes" or "on" in any case; anything else, for example "0" or
        // "no", is false.
        boolean scrtFlag = "1".equals(args[4]) || BooleanUtils.toBoolean(args[4]);
        boolean isCompress = "1".equals(args[5]) || BooleanUtils.toBoolean(args[5]);
        FtpClientConfig config = FtpClientConfig.getInstance();
        MultiFtpGet ftpGet =
                new MultiFtpGet(sysName, remoteFile, localFile, scrtFlag, config);

        ftpGet.setTranCode(tranCode);
        ftpGet.compress(isCompress);

        boolean succ = ftpGet.doGetFile();
        System.out.println(succ ? "下载成功" : "下载失败");

        if (!succ) {
            // Reports are printed only after a failed download; a successful run prints just the
            // success line.
            List<FtpGetReport> list = ftpGet.getReportList();
            for (FtpGetReport report : list) {
                String msg = String.format("ip:Port:%s:%s,errCode:%s,errMsg:%s,nano:%s",
                        report.getServerIp(), report.getPort(), report.getErrCode(),
                        report.getErrMsg(), report.getNano());
                System.out.println(msg);
            }
        }
    }



}
