/*
 * Tries an upload on each node that BaseFtp.eachNode offers, with a fresh FtpPut per attempt built
 * from the config that eachNode has pointed at that node. It stops at the first put that returns
 * without an FtpException. Reports from every attempt go into reportList and are printed once when
 * the loop ends. fileRename and the compress flag are read when each FtpPut is built, so both must
 * be set before doPutFile.
 */
package com.velrator.file;

import com.velrator.file.common.error.FtpException;
import com.velrator.file.helper.ReportHelper;
import com.velrator.file.report.FtpPutReport;
import com.velrator.file.upload.FtpPut;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads a file to the first node that takes it (BaseFtp.eachNode); one report per attempt.
 */
public class MultiFtpPut extends BaseFtp {

    private final String sysName;
    private final String localFile;
    private final String remoteFile;
    private final String tranCode;
    private final boolean scrtFlag;
    private final String targetSystem;
    private boolean fileRename;
    private String compressFlag;
    private final List<FtpPutReport> reportList = new ArrayList<FtpPutReport>();

    public MultiFtpPut(String sysName, String localFile, String remoteFile, String tranCode, boolean scrtFlag,
            String targetSystem, FtpClientConfig config) {
        this.sysName = sysName;
        this.localFile = localFile;
        this.remoteFile = remoteFile;
        this.tranCode = tranCode;
        this.scrtFlag = scrtFlag;
        this.targetSystem = targetSystem;
        this.config = config;
    }

    public void setFileRename(boolean fileRename) {
        this.fileRename = fileRename;
    }

    /** Pieces travel snappy-compressed when true. */
    public void compress(boolean compress) {
        this.compressFlag = compress ? "snappy" : null;
    }

    /** The name the node stored the file under; null when every node failed. */
    public String doPutFile() {
        // A one-element array lets the lambda hand the stored name out, since a lambda can only
        // capture effectively final locals; it stays null unless a put succeeds.
        String[] stored = new String[1];
        // The result of eachNode is dropped; the returned name alone carries the outcome.
        eachNode(node -> {
            FtpPut put = new FtpPut(sysName, localFile, remoteFile, tranCode, scrtFlag, compressFlag, targetSystem, fileRename, config);
            // The report is added before the transfer, so a failed attempt still appears.
            reportList.add(put.getReport());
            try {
                stored[0] = put.doPutFile();
                return true;
            } catch (FtpException e) {
                return false;
            }
        });
        ReportHelper.printPutReport(reportList);
        return stored[0];
    }

    public List<FtpPutReport> getReportList() {
        return reportList;
    }
}
