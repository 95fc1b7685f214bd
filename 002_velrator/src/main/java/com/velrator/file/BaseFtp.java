package com.velrator.file;

import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.common.utils.MD5Util;
import com.velrator.file.helper.ClientHelper;
import com.velrator.file.helper.DesKeyHelper;
import com.velrator.file.helper.NetworkSpeedCtrlHelper;
import com.velrator.file.helper.NodeHelper4Api;
import com.velrator.file.helper.SysConst;
import com.velrator.file.helper.SysNameHelper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * What every transfer to a node shares: the connection to the configured node, the opening head
 * and the answer to it.
 */
public abstract class BaseFtp {

    protected FtpClientConfig config;

    /** Connects to the node the config names (serverIp, port), with SysConst's timeouts. */
    protected FtpConnector connect(long nano) throws FtpException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(config.getServerIp(), config.getPort()), SysConst.DefConnectTimeOutInterval);
            socket.setSoTimeout(SysConst.DefSoTimeOutInterval * SysConst.DefSoTimeOutRetryCount);
            return new FtpConnector(socket, nano);
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
                // nothing more to release
            }
            throw new FtpException("FTSE1002", nano, e);
        }
    }

    /** The opening head of a transfer: user, password MD5, the mapped system name, piece length, versions. */
    protected FileMsgBean newBean(String optType, String sysname, String fileName, long nano) {
        FileMsgBean bean = new FileMsgBean();
        bean.setOptType(optType);
        bean.setUid(config.getUid());
        bean.setPasswd(MD5Util.md5(config.getPasswd()));
        bean.setSysname(SysNameHelper.map(config, sysname));
        bean.setFileName(fileName);
        bean.setPieceNum(NetworkSpeedCtrlHelper.getPieceNum());
        bean.setClientApiVersion(config.getApiVersion());
        bean.setClientIp(config.getClientIp());
        bean.setNano(nano);
        return bean;
    }

    /** Fails with the node's code unless its answer is a success. */
    protected static void checkAnswer(FileMsgBean bean) throws FtpException {
        if (!"000000".equals(bean.getErrCode())) {
            throw new FtpException(bean.getErrCode(), bean.getErrMsg() + "#nano:" + bean.getNano());
        }
    }

    /** After the node's first answer both ends know the session key. */
    protected static void startSession(FtpConnector connector, FileMsgBean bean) {
        connector.setScrtKey(DesKeyHelper.sm4Key(bean.getPasswd(), bean.getAuthSeq()));
    }

    /**
     * Runs attempt with the config pointed at each node in turn, until one succeeds: the configured
     * node, each other data node, then the nodes a fresh node list brings. Each node once.
     */
    protected boolean eachNode(Predicate<Node> attempt) {
        String ip = config.getServerIp();
        int port = config.getPort();
        List<Node> tried = new ArrayList<Node>();
        List<Node> nodes = new ArrayList<Node>();
        nodes.add(new Node(null, ip, port));
        nodes.addAll(config.getAllDataNodes());
        try {
            for (int round = 0; round < 2; round++) {
                for (Node node : nodes) {
                    if (!NodeHelper4Api.contains(tried, node)) {
                        tried.add(node);
                        config.setServerIp(node.getIp());
                        config.setPort(node.getFtpServPort());
                        if (attempt.test(node)) {
                            return true;
                        }
                    }
                }
                config.setServerIp(ip);
                config.setPort(port);
                if (round == 0 && !ClientHelper.forceUpdateDataNodeList(config, new ArrayList<Node>())) {
                    return false;
                }
                nodes = new ArrayList<Node>(config.getAllDataNodes());
            }
        } catch (FtpException e) {
            // a node list that can't be had leaves the nodes tried so far
        } finally {
            config.setServerIp(ip);
            config.setPort(port);
        }
        return false;
    }

    protected static String errCode(Exception e) {
        return e instanceof FtpException ? ((FtpException) e).getCode() : "FTSE9999";
    }
}
