/*
 * Runs one upload on one connection. It checks the local file, sends a PUT head with size and
 * options, then reads the node's answer and checks the API version and error code. It starts the
 * session, opens the local file at the resume point and sends pieces in a loop. Each piece goes as
 * a head and then its content, and the node's answer head must arrive before the next piece, so
 * only one piece is in flight at a time. The report records each stage reached and any error.
 */
package com.velrator.file.upload;

import com.velrator.file.BaseFtp;
import com.velrator.file.FtpClientConfig;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.file.FtsFile;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.helper.ClientHelper;
import com.velrator.file.helper.NetworkSpeedCtrlHelper;
import com.velrator.file.helper.SysNameHelper;
import com.velrator.file.report.FtpPutReport;
import com.velrator.file.utils.ThreadSleepUtil;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Uploads one file to the node the config names. The node answers where the upload resumes; the
 * pieces follow, the last one with the file's MD5, and the node answers the name it stored.
 */
public class FtpPut extends BaseFtp {

    private final String sysname;
    private final String localFileName;
    private final String remoteFileName;
    private final String tranCode;
    private final boolean scrtFlag;
    private final String compressFlag;
    private final String targetSysname;
    private final boolean fileRename;
    private final FtpPutReport report = new FtpPutReport();

    /**
     * mode bits: 1 encrypt, 2 compress (gzip), 4 pieces; the system is the config's sysname.
     */
    public FtpPut(String localFileName, String remoteFileName, String tranCode, int mode, FtpClientConfig config) {
        // Maps mode to flags: mode 3 gives scrtFlag true and compressFlag "gzip", while mode 0
        // gives neither. There is no target system and no rename.
        this(config.getSysname(), localFileName, remoteFileName, tranCode, (mode & 1) != 0, (mode & 2) != 0 ? "gzip" : null,
                null, false, config);
    }

    public FtpPut(String sysname, String localFileName, String remoteFileName, String tranCode, boolean scrtFlag,
            String compressFlag, String targetSysname, boolean fileRename, FtpClientConfig config) {
        this.sysname = sysname;
        this.localFileName = localFileName;
        this.remoteFileName = remoteFileName;
        this.tranCode = tranCode;
        this.scrtFlag = scrtFlag;
        this.compressFlag = compressFlag;
        this.targetSysname = targetSysname;
        this.fileRename = fileRename;
        this.config = config;
    }

    /** The report of the last doPutFile. */
    public FtpPutReport getReport() {
        return report;
    }

    /** Returns the name the node stored the file under. */
    public String doPutFile() throws FtpException {
        long nano = System.nanoTime();
        report.setNodeName(config.getServerIp() + ":" + config.getPort());
        report.setServerIp(config.getServerIp());
        report.setPort(config.getPort());
        report.setNano(nano);
        FtpConnector connector = null;
        FtsFile file = null;
        try {
            File local = new File(localFileName);
            // Checked before connecting, so a missing file fails with FTSE0502 without opening a
            // socket.
            if (!local.isFile()) {
                throw new FtpException("FTSE0502", nano);
            }
            connector = connect(nano);
            report.setSussConnect(true);
            FileMsgBean bean = newBean("PUT", sysname, remoteFileName, nano);
            bean.setClientFileName(local.getName());
            bean.setFileSize(local.length());
            bean.setTranCode(tranCode);
            // Only when a target system is given does the bean get the mapped tarSysName and a
            // tarFileName equal to the remote name.
            if (StringUtils.isNotEmpty(targetSysname)) {
                bean.setTarSysName(SysNameHelper.map(config, targetSysname));
                bean.setTarFileName(remoteFileName);
            }
            bean.setFileRename(fileRename);
            bean.setScrtFlag(scrtFlag);
            bean.setCompressFlag(compressFlag);
            connector.writeHead(bean);
            // The answer head carries the resume position and pieceNum the loop depends on.
            connector.readHead(bean);
            ClientHelper.compareApiVersion(bean, report);
            checkAnswer(bean);
            report.setAuth(true);
            startSession(connector, bean);

            int pieceNum = bean.getPieceNum();
            // Rounds the node's position down to a piece boundary. With pieceNum 1000 and position
            // 2500 it gives 2000, and the loop starts at piece 3.
            long position = bean.getPosition() - bean.getPosition() % pieceNum;
            file = new FtsFile(localFileName, FtsFile.CLIENT);
            file.setNano(nano);
            file.openForRead(position);
            // Only a resume needs reMd5ForRead over the skipped bytes, because the whole-file MD5
            // sent with the last piece must cover them too.
            if (position > 0) {
                file.reMd5ForRead(position);
            }
            for (int index = (int) (position / pieceNum) + 1;; index++) {
                bean.setFileIndex(index);
                // A fresh buffer of pieceNum bytes is made for each piece, and writeCont sends
                // only its first contLen bytes.
                bean.setFileCont(new byte[pieceNum]);
                // Set again every round because readHead at the end of the previous round refilled
                // the bean from the node's answer.
                bean.setCompressFlag(compressFlag);
                file.read(bean);
                connector.writeHead(bean);
                connector.writeCont(bean);
                // From here on, the loop's end test and the returned fileName read the bean as the
                // node's answer refilled it.
                connector.readHead(bean);
                checkAnswer(bean);
                if (bean.isLastPiece()) {
                    break;
                }
                ThreadSleepUtil.sleepIngoreEx(NetworkSpeedCtrlHelper.getSleepTime());
            }
            report.setSussPutFile(true);
            return bean.getFileName();
        } catch (Exception e) {
            report.setErrCode(errCode(e));
            report.setErrMsg(e.getMessage());
            throw e instanceof FtpException ? (FtpException) e : new FtpException("FTSE9999", nano, e);
        } finally {
            // The local file is closed and cleaned even on failure, and the connection is closed
            // after it.
            if (file != null) {
                file.close();
                file.clean();
            }
            if (connector != null) {
                connector.close();
            }
        }
    }
}
