/*
 * Asks one node for the data-node list. doGet points the shared config at the given node, or
 * leaves it on the configured one, and connects through BaseFtp.connect. It sends a NodeListReqDto
 * with the user, the password MD5, the client list version and the API version, and reads the
 * NodeListRspDto into listRspDto for getListRspDto. The config's server address is put back
 * whether the exchange succeeds or throws.
 */
package com.velrator.file;

import com.velrator.file.common.dto.NodeListReqDto;
import com.velrator.file.common.dto.NodeListRspDto;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.socket.FtpConnector;
import com.velrator.file.common.utils.MD5Util;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks a node for the data-node list (NodeListReqDto -> NodeListRspDto).
 */
public class FtpNodeListGet extends BaseFtp {

    private final Node node;
    private final String clientNodelistVersion;
    private NodeListRspDto listRspDto;

    /**
     * @param node the node to ask; null asks the one the config names
     */
    public FtpNodeListGet(Node node, String clientNodelistVersion, FtpClientConfig config) {
        this.node = node;
        this.clientNodelistVersion = clientNodelistVersion;
        this.config = config;
    }

    /** True when the node handed out its list; FTSE2009 when its API version differs. */
    public boolean doGet() throws FtpException {
        // The config is shared with the caller, so the old address is saved here and restored in
        // the finally block whatever the outcome.
        String ip = config.getServerIp();
        int port = config.getPort();
        if (node != null) {
            config.setServerIp(node.getIp());
            config.setPort(node.getFtpServPort());
        }
        long nano = System.nanoTime();
        FtpConnector connector = null;
        try {
            connector = connect(nano);
            NodeListReqDto req = new NodeListReqDto();
            req.setUid(config.getUid());
            req.setPasswd(MD5Util.md5(config.getPasswd()));
            req.setClientNodelistVersion(clientNodelistVersion);
            req.setClientApiVersion(config.getApiVersion());
            connector.writeDto(req);
            listRspDto = connector.readDto(new NodeListRspDto());
        } finally {
            if (connector != null) {
                connector.close();
            }
            config.setServerIp(ip);
            config.setPort(port);
        }
        // A non-empty server API version in the answer means the versions differ; it is checked
        // before the error code, so a mismatch throws rather than returning false.
        if (StringUtils.isNotEmpty(listRspDto.getServerApiVersion())) {
            throw new FtpException("FTSE2009", "api版本不同#当前版本号:" + config.getApiVersion() + ",服务端版本号:"
                    + listRspDto.getServerApiVersion() + "#nano:" + nano);
        }
        // Any code but "000000" gives false, and the answer stays readable through getListRspDto.
        return "000000".equals(listRspDto.getErrCode());
    }

    public NodeListRspDto getListRspDto() {
        return listRspDto;
    }
}
