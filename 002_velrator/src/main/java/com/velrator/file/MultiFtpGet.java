/*
 * Tries a download on each node that BaseFtp.eachNode offers, building a fresh FtpGet per attempt
 * from the config that eachNode has pointed at that node. It stops at the first attempt whose
 * doGetFile returns without an FtpException. Every attempt's report is kept in reportList and
 * printed once at the end, whether or not a download succeeded.
 */
package com.velrator.file;

import com.velrator.file.common.error.FtpException;
import com.velrator.file.download.FtpGet;
import com.velrator.file.helper.ReportHelper;
import com.velrator.file.report.FtpGetReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a file from the first node that serves it (BaseFtp.eachNode); one report per attempt.
 */
public class MultiFtpGet extends BaseFtp {

    private final String sysName;
    private final String remoteFile;
    private final String localFile;
    private final boolean scrtFlag;
    private String tranCode;
    private String compressFlag;
    private final List<FtpGetReport> reportList = new ArrayList<FtpGetReport>();

    public MultiFtpGet(String sysName, String remoteFile, String localFile, boolean scrtFlag, FtpClientConfig config) {
        this.sysName = sysName;
        this.remoteFile = remoteFile;
        this.localFile = localFile;
        this.scrtFlag = scrtFlag;
        this.config = config;
    }

    public void setTranCode(String tranCode) {
        this.tranCode = tranCode;
    }

    /** Pieces travel snappy-compressed when true. */
    public void compress(boolean compress) {
        // A null compressFlag leaves pieces uncompressed; the flag is handed to each FtpGet as it
        // is built, so it must be set before doGetFile.
        this.compressFlag = compress ? "snappy" : null;
    }

    public boolean doGetFile() {
        // The lambda ignores node; each FtpGet receives config, which eachNode has set to that
        // node's ip and port for this attempt.
        boolean succ = eachNode(node -> {
            FtpGet get = new FtpGet(sysName, remoteFile, localFile, tranCode, scrtFlag, compressFlag, config);
            // The report is added before the transfer, so a failed attempt still appears.
            reportList.add(get.getReport());
            try {
                get.doGetFile();
                return true;
            } catch (FtpException e) {
                return false;
            }
        });
        ReportHelper.printGetReport(reportList);
        return succ;
    }

    public List<FtpGetReport> getReportList() {
        return reportList;
    }
}
