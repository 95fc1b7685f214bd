/*
 * Command-line driver that uploads one local file through MultiFtpPut. Eight arguments give the
 * system, both paths, the transaction code, the target system and three flags. The flags are
 * parsed with BooleanTool and applied before doPutFile. It prints the returned string and the
 * elapsed time, and treats a null return as failure, in which case it lists every FtpPutReport.
 */
package com.velrator.file.test;

import com.velrator.file.FtpClientConfig;
import com.velrator.file.MultiFtpPut;
import com.velrator.file.common.utils.BooleanTool;
import com.velrator.file.report.FtpPutReport;

import java.util.List;

public class MultiFtpPutTest {
    public static void main(String[] args) throws Exception {
        if (args.length != 8) {
            System.out.println(
                    "请输入八个参数，以空格分隔。0-sysName(系统名称) 1-localeFile(本地文件路径) 2-remoteFile(远程文件路径) 3-tranCode(交易码) 4-targetSystem(目标系统) 5-scrtFlag(是否加密) 6-compress(是否压缩) 7-rename(是否重命名) ");
            return;
        }
        String sysName = args[0];
        String localFile = args[1];
        String remoteFile = args[2];
        String tranCode = args[3];
        String targetSystem = args[4];
        boolean scrtFlag = BooleanTool.toBoolean(args[5]);
        boolean isCompress = BooleanTool.toBoolean(args[6]);
        boolean isRename = BooleanTool.toBoolean(args[7]);
        FtpClientConfig config = FtpClientConfig.getInstance();
        MultiFtpPut ftpPut = new MultiFtpPut(sysName, localFile, remoteFile, tranCode, scrtFlag,
                targetSystem, config);
        ftpPut.setFileRename(isRename);
        ftpPut.compress(isCompress);
        // The measured span is in milliseconds and covers both doPutFile and printing its result,
        // because endTime is read after the println.
        long starttime = System.currentTimeMillis();
        String result = ftpPut.doPutFile();
        System.out.println(result);
        long endTime = System.currentTimeMillis();
        System.out.println("传输用时:" + (endTime - starttime));
        // A null result counts as failure, and it has already been printed above as the text
        // "null".
        if (result == null) {
            List<FtpPutReport> list = ftpPut.getReportList();
            for (FtpPutReport report : list) {
                String msg = String.format("ip:Port:%s:%s,errCode:%s,errMsg:%s,nano:%s",
                        report.getServerIp(), report.getPort(), report.getErrCode(),
                        report.getErrMsg(), report.getNano());
                System.out.println(msg);
            }
        }
    }
}
