// Stand-in for an FTS node (the file-transfer server, not rebuilt here). It keeps to
// shared/fts-design.md with the client's own common classes: FileMsgBean, FtpConnector, FtsFile.
package com.velrator.stubs.fts;

import com.alibaba.fastjson.JSON;
import com.velrator.file.common.chunk.ChunkType;
import com.velrator.file.common.dto.NodeListReqDto;
import com.velrator.file.common.dto.NodeListRspDto;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.file.FtsFile;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.common.utils.MD5Util;
import com.velrator.file.helper.DesKeyHelper;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@code FtsNodeStub port root users [nodes [vsysmap [nodelistVersion [apiVersion]]]]}: users as
 * uid:password,...; nodes (the list it hands out) as ip:port,...; vsysmap as virtual=real,...
 * A file lives at root/system/remotePath.
 */
public class FtsNodeStub {

    private static final String OK = "000000";

    private final File root;
    private final Map<String, String> users = new LinkedHashMap<>();
    private final List<Node> nodes = new ArrayList<>();
    private final Map<String, String> vsysmap = new LinkedHashMap<>();
    private final String nodelistVersion;
    private final String apiVersion;
    private final ServerSocket server;
    private final Map<Socket, Thread> open = new ConcurrentHashMap<>();
    private volatile long lastPosition;

    public FtsNodeStub(int port, String root, String users, String nodes, String vsysmap, String nodelistVersion,
            String apiVersion) throws IOException {
        this.root = new File(root).getCanonicalFile();
        for (String user : users.split(",")) {
            this.users.put(user.substring(0, user.indexOf(':')), MD5Util.md5(user.substring(user.indexOf(':') + 1)));
        }
        for (String node : split(nodes)) {
            String[] ipPort = node.split(":");
            this.nodes.add(new Node(node, ipPort[0], Integer.parseInt(ipPort[1])));
        }
        for (String pair : split(vsysmap)) {
            this.vsysmap.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        this.nodelistVersion = nodelistVersion;
        this.apiVersion = apiVersion;
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "fts-node-" + getPort());
        acceptor.start();
    }

    public static void main(String[] args) throws IOException {
        FtsNodeStub node = new FtsNodeStub(Integer.parseInt(args[0]), args[1], args[2], arg(args, 3, ""), arg(args, 4, ""),
                arg(args, 5, "1"), arg(args, 6, "1.7.0"));
        System.out.println("FTS node stand-in on 127.0.0.1:" + node.getPort() + ", files under " + node.root);
    }

    private static String arg(String[] args, int index, String def) {
        return args.length > index ? args[index] : def;
    }

    private static String[] split(String list) {
        return list == null || list.trim().isEmpty() ? new String[0] : list.split(",");
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Where the last transfer started: the position it resumed at, 0 for a fresh one. */
    public long getLastPosition() {
        return lastPosition;
    }

    /** Stops listening and cuts the transfers under way; partial uploads stay for resume. */
    public void stop() throws IOException {
        server.close();
        for (Map.Entry<Socket, Thread> connection : open.entrySet()) {
            connection.getKey().close();
            try {
                connection.getValue().join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "fts-node-conn");
                open.put(socket, connection);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (FtpConnector connector = new FtpConnector(socket, System.nanoTime())) {
            if (connector.nextType() == ChunkType.NodeListReq) {
                nodeList(connector);
            } else {
                transfer(connector);
            }
        } catch (Exception e) {
            // the client went away or broke the protocol: nothing to answer
        } finally {
            open.remove(socket);
        }
    }

    private void nodeList(FtpConnector connector) throws FtpException {
        NodeListReqDto req = connector.readDto(new NodeListReqDto());
        NodeListRspDto rsp = new NodeListRspDto();
        if (!apiVersion.equals(req.getClientApiVersion())) {
            rsp.setServerApiVersion(apiVersion);
            rsp.setErrCode("FTSE2009");
        } else if (!req.getPasswd().equals(users.get(req.getUid()))) {
            rsp.setErrCode("FTSE1001");
            rsp.setErrMsg("用户认证失败");
        } else {
            rsp.setErrCode(OK);
            rsp.setNodesData(JSON.toJSONString(nodes));
            rsp.setServerNodelistVersion(nodelistVersion);
            rsp.setVsysmap(JSON.toJSONString(vsysmap));
        }
        connector.writeDto(rsp);
    }

    private void transfer(FtpConnector connector) throws Exception {
        FileMsgBean bean = new FileMsgBean();
        connector.readHead(bean);
        boolean put = "PUT".equals(bean.getOptType());
        String system = put && bean.getTarSysName() != null && !bean.getTarSysName().isEmpty() ? bean.getTarSysName() : bean.getSysname();
        File file = new File(new File(root, system), bean.getFileName()).getCanonicalFile();
        if (!apiVersion.equals(bean.getClientApiVersion())) {
            bean.setServerApiVersion(apiVersion);
            refuse(connector, bean, "FTSE2009", "api版本不同");
        } else if (!bean.getPasswd().equals(users.get(bean.getUid()))) {
            refuse(connector, bean, "FTSE1001", "用户认证失败");
        } else if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            refuse(connector, bean, "FTSE0502", "文件路径不在节点目录内");
        } else if (!put && !file.isFile()) {
            refuse(connector, bean, "FTSE0502", "文件不存在:" + bean.getFileName());
        } else {
            bean.setAuthSeq(UUID.randomUUID().toString());
            connector.setScrtKey(DesKeyHelper.sm4Key(bean.getPasswd(), bean.getAuthSeq()));
            if (put) {
                upload(connector, bean, file);
            } else {
                download(connector, bean, file);
            }
        }
    }

    private static void refuse(FtpConnector connector, FileMsgBean bean, String code, String msg) throws FtpException {
        bean.setErrCode(code);
        bean.setErrMsg(msg);
        connector.writeHead(bean);
    }

    private void upload(FtpConnector connector, FileMsgBean bean, File file) throws Exception {
        String stored = bean.getFileName();
        if (bean.isFileRename()) {
            stored = stored + "." + UUID.randomUUID().toString().replace("-", "");
            file = new File(file.getPath() + stored.substring(bean.getFileName().length()));
        }
        FtsFile saved = new FtsFile(file.getPath(), FtsFile.SERVER);
        saved.loadFileProperties();
        boolean partial = saved.getPropTmpFile() != null && new File(saved.getPropTmpFile()).isFile()
                && saved.getPropFileSize() == bean.getFileSize();
        FtsFile target = new FtsFile(file.getPath(), FtsFile.SERVER, bean, partial ? saved.getPropTmpFile() : null);
        if (!target.lock()) {
            refuse(connector, bean, "FTSE1003", "文件正在传输");
            return;
        }
        try {
            long position = partial ? saved.getPropPosition() - saved.getPropPosition() % bean.getPieceNum() : 0;
            position = target.openForWrite(position);
            target.reMd5ForWrite(position);
            target.setPropTmpFile(target.getTmpFileName());
            target.setPropFileSize(bean.getFileSize());
            target.setFileProperties(bean);
            lastPosition = position;
            bean.setPosition(position);
            bean.setFileName(stored);
            bean.setErrCode(OK);
            connector.writeHead(bean);
            do {
                connector.readHead(bean);
                connector.readCont(bean);
                target.write(bean);
                target.saveFileProperties(false);
                bean.setFileName(stored);
                if (bean.isLastPiece()) {
                    try {
                        target.checkMd5(bean.getMd5());
                        target.finish();
                    } catch (FtpException e) {
                        target.close();
                        target.deleteCfgTmp();
                        bean.setErrCode(e.getCode());
                        bean.setErrMsg(e.getMessage());
                        connector.writeHead(bean);
                        return;
                    }
                }
                connector.writeHead(bean);
            } while (!bean.isLastPiece());
        } finally {
            target.close();
            target.unlock();
        }
    }

    private void download(FtpConnector connector, FileMsgBean bean, File file) throws Exception {
        boolean scrt = bean.isScrtFlag();
        FtsFile source = new FtsFile(file.getPath(), FtsFile.SERVER);
        long position = bean.getFileSize() == source.getFileSize() ? Math.min(bean.getPosition(), source.getFileSize()) : 0;
        position -= position % bean.getPieceNum();
        try {
            source.openForRead(position);
            source.reMd5ForRead(position);
            lastPosition = position;
            bean.setFileSize(source.getFileSize());
            bean.setPosition(position);
            bean.setErrCode(OK);
            connector.writeHead(bean);
            do {
                connector.readHead(bean);
                bean.setScrtFlag(scrt);
                bean.setFileCont(new byte[bean.getPieceNum()]);
                bean.setLastPiece(false);
                source.read(bean);
                connector.writeHead(bean);
                connector.writeCont(bean);
            } while (!bean.isLastPiece());
        } finally {
            source.close();
            source.clean();
        }
    }
}
