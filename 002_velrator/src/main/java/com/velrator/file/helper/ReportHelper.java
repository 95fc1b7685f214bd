/*
 * Writes a trace log line for each failed put or get report, giving its nano, error code and error
 * message; successful reports produce no output.
 */
package com.velrator.file.helper;

import com.velrator.file.report.FtpGetReport;
import com.velrator.file.report.FtpPutReport;
import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import java.util.List;

public class ReportHelper
{
    private static final Logger log = LoggerFactory
            .getLogger(ReportHelper.class);
    
    /**
     * A null list is ignored. Success is read from isSussPutFile, which defaults to false, so a
     * report never marked successful is logged.
     */
    public static void printPutReport(List<FtpPutReport> reports)
    {
        if (reports == null)
        {
            return;
        }
        for (FtpPutReport report : reports)
        {
            if (!report.isSussPutFile())
            {
                log.trace("nano:{}#errCode:{},errMsg:{}", report.getNano(),
                        report.getErrCode(), report.getErrMsg());
            }
        }
    }
    
    /**
     * Same as printPutReport, but keyed on isSussGetFile.
     */
    public static void printGetReport(List<FtpGetReport> reports)
    {
        if (reports == null)
        {
            return;
        }
        for (FtpGetReport report : reports)
        {
            if (!report.isSussGetFile())
            {
                log.trace("nano:{}#errCode:{},errMsg:{}", report.getNano(),
                        report.getErrCode(), report.getErrMsg());
            }
        }
    }
}
