/*
 * Runs one download on one connection in a fixed order. It connects, then sends a GET head that
 * carries the saved position and size when the .dcfscfg's temp file still exists. It reads the
 * node's answer head, checks the API version and error code, and starts the session. It then locks
 * and opens the local file and pulls pieces until the node marks the last one. The .dcfscfg is
 * saved after every piece, so a run cut off in the loop can resume. The report records each stage
 * reached and any error.
 */
package com.velrator.file.download;

import com.velrator.file.BaseFtp;
import com.velrator.file.FtpClientConfig;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.file.FtsFile;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.helper.ClientHelper;
import com.velrator.file.helper.NetworkSpeedCtrlHelper;
import com.velrator.file.report.FtpGetReport;
import com.velrator.file.utils.ThreadSleepUtil;

import java.io.File;

/**
 * Downloads one file from the node the config names. A .dcfscfg beside the local file (left by a
 * download cut off part-way) names the temp file and position; the node resumes there when the
 * file still has the size recorded. The pieces are asked for one by one through a remote FtsFile.
 */
public class FtpGet extends BaseFtp {

    private final String sysname;
    private final String remoteFileName;
    private final String localFileName;
    private final String tranCode;
    private final boolean scrtFlag;
    private final String compressFlag;
    private final FtpGetReport report = new FtpGetReport();

    public FtpGet(String sysname, String remoteFileName, String localFileName, String tranCode, boolean scrtFlag,
            String compressFlag, FtpClientConfig config) {
        this.sysname = sysname;
        this.remoteFileName = remoteFileName;
        this.localFileName = localFileName;
        this.tranCode = tranCode;
        this.scrtFlag = scrtFlag;
        this.compressFlag = compressFlag;
        this.config = config;
    }

    /** The report of the last doGetFile. */
    public FtpGetReport getReport() {
        return report;
    }

    public void doGetFile() throws FtpException {
        long nano = System.nanoTime();
        report.setNodeName(config.getServerIp() + ":" + config.getPort());
        report.setServerIp(config.getServerIp());
        report.setPort(config.getPort());
        report.setNano(nano);
        FtpConnector connector = null;
        FtsFile local = null;
        try {
            connector = connect(nano);
            report.setSussConnect(true);
            FtsFile saved = new FtsFile(localFileName, FtsFile.CLIENT);
            saved.loadFileProperties();
            // Resumes only when the .dcfscfg names a temp file that still exists on disk.
            // Otherwise the head carries position 0 and size -1.
            boolean partial = saved.getPropTmpFile() != null && new File(saved.getPropTmpFile()).isFile();
            FileMsgBean bean = newBean("GET", sysname, remoteFileName, nano);
            bean.setClientFileName(localFileName);
            bean.setTranCode(tranCode);
            bean.setScrtFlag(scrtFlag);
            bean.setCompressFlag(compressFlag);
            bean.setPosition(partial ? saved.getPropPosition() : 0);
            bean.setFileSize(partial ? saved.getPropFileSize() : -1);
            connector.writeHead(bean);
            // readHead refills this bean from the node's answer head, and the position, pieceNum
            // and error fields used below come from it.
            connector.readHead(bean);
            ClientHelper.compareApiVersion(bean, report);
            checkAnswer(bean);
            report.setAuth(true);
            report.setFileExists(true);
            startSession(connector, bean);

            // The node answered position 0 despite a partial file, so the stale temp file is
            // deleted before a fresh one is made.
            if (partial && bean.getPosition() == 0) {
                new File(saved.getPropTmpFile()).delete();
            }
            // The saved temp file is reused only when the node resumes past 0.
            local = new FtsFile(localFileName, FtsFile.CLIENT, bean, bean.getPosition() > 0 ? saved.getPropTmpFile() : null);
            local.setNano(nano);
            if (!local.lock()) {
                throw new FtpException("FTSE1003", nano);
            }
            int pieceNum = bean.getPieceNum();
            // Rounds the resume point down to a piece boundary. With pieceNum 1000 and position
            // 2500, writing starts at 2000.
            long position = local.openForWrite(bean.getPosition() - bean.getPosition() % pieceNum);
            local.reMd5ForWrite(position);
            local.setPropTmpFile(local.getTmpFileName());
            local.setPropFileSize(bean.getFileSize());
            FtsFile remote = new FtsFile(remoteFileName);
            remote.setRemoteConnect(connector);
            // Piece numbers start at 1, so after 2000 bytes at pieceNum 1000 the first piece asked
            // for is 3.
            for (int index = (int) (position / pieceNum) + 1;; index++) {
                bean.setFileIndex(index);
                // compressFlag is set again each round because the previous read refilled the bean
                // from the node.
                bean.setCompressFlag(compressFlag);
                remote.read(bean);
                local.write(bean);
                // Saved after every piece, so an interruption leaves the .dcfscfg matching the
                // last piece written.
                local.saveFileProperties(false);
                if (bean.isLastPiece()) {
                    break;
                }
                // The pause between pieces comes from NetworkSpeedCtrlHelper and is skipped after
                // the last piece.
                ThreadSleepUtil.sleepIngoreEx(NetworkSpeedCtrlHelper.getSleepTime());
            }
            try {
                local.finish(bean.getMd5());
            } catch (FtpException e) {
                local.deleteCfgTmp();
                throw e;
            }
            report.setSussGetFile(true);
        } catch (Exception e) {
            report.setErrCode(errCode(e));
            report.setErrMsg(e.getMessage());
            // Any exception that is not an FtpException becomes FTSE9999, with the original as
            // cause, after the report has its code and message.
            throw e instanceof FtpException ? (FtpException) e : new FtpException("FTSE9999", nano, e);
        } finally {
            // The local file is closed and unlocked even on failure, and the connection is closed
            // after it.
            if (local != null) {
                local.close();
                local.unlock();
            }
            if (connector != null) {
                connector.close();
            }
        }
    }
}
