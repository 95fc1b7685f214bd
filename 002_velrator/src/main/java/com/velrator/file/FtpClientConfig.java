package com.velrator.file;

import com.alibaba.fastjson.JSON;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.utils.PropertiesTool;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * The FTS client settings: the file named by the system property fts.client.config, else
 * fts-client.properties on the class path (the one shipped with the client). Keys: serverIp, port,
 * uid, passwd, sysname (the default system of FtpPut), apiVersion, clientIp (this host when empty),
 * dataNodes (ip:port,...), nodelistVersion and vsysmap (virtual=real,...). Each getInstance()
 * reads the settings anew; updateConf changes only that instance.
 */
public class FtpClientConfig {

    public static final String CONFIG_PROPERTY = "fts.client.config";

    private String serverIp;
    private int port;
    private String uid;
    private String passwd;
    private String sysname;
    private String apiVersion;
    private String clientIp;
    private List<Node> dataNodes = new ArrayList<Node>();
    private String nodelistVersion;
    private Map<String, String> vsysMap = new LinkedHashMap<String, String>();
    private boolean doneUpdateConfig;

    public static FtpClientConfig getInstance() throws FtpException {
        Properties properties = new Properties();
        String path = System.getProperty(CONFIG_PROPERTY);
        try {
            if (path != null) {
                PropertiesTool.load(properties, new File(path));
            } else {
                try (InputStream in = FtpClientConfig.class.getResourceAsStream("/fts-client.properties")) {
                    properties.load(in);
                }
            }
            FtpClientConfig config = new FtpClientConfig();
            config.serverIp = properties.getProperty("serverIp");
            config.port = Integer.parseInt(properties.getProperty("port").trim());
            config.uid = properties.getProperty("uid");
            config.passwd = properties.getProperty("passwd");
            config.sysname = properties.getProperty("sysname");
            config.apiVersion = properties.getProperty("apiVersion", "1.7.0");
            config.clientIp = StringUtils.defaultIfEmpty(properties.getProperty("clientIp"), InetAddress.getLocalHost().getHostAddress());
            for (String addr : StringUtils.split(properties.getProperty("dataNodes", ""), ',')) {
                String[] ipPort = addr.trim().split(":");
                config.dataNodes.add(new Node(addr.trim(), ipPort[0], Integer.parseInt(ipPort[1])));
            }
            config.nodelistVersion = properties.getProperty("nodelistVersion");
            for (String pair : StringUtils.split(properties.getProperty("vsysmap", ""), ',')) {
                config.vsysMap.put(StringUtils.substringBefore(pair, "=").trim(), StringUtils.substringAfter(pair, "=").trim());
            }
            return config;
        } catch (Exception e) {
            throw new FtpException("FTSE0001", "读取客户端配置出错:" + (path == null ? "fts-client.properties" : path) + "#" + e);
        }
    }

    /**
     * Applies a node list a node handed out (NodeListRspDto): the nodes (a JSON array of name, ip,
     * ftpServPort), the list version and the virtual system names (a JSON object). An empty list
     * changes nothing and gives false.
     */
    public boolean updateConf(String nodesData, String serverNodelistVersion, String vsysmap) {
        List<Node> nodes = StringUtils.isEmpty(nodesData) ? null : JSON.parseArray(nodesData, Node.class);
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        this.dataNodes = nodes;
        this.nodelistVersion = serverNodelistVersion;
        if (StringUtils.isNotEmpty(vsysmap)) {
            this.vsysMap = new LinkedHashMap<String, String>();
            JSON.parseObject(vsysmap).forEach((k, v) -> this.vsysMap.put(k, String.valueOf(v)));
        }
        return true;
    }

    public List<Node> getAllDataNodes() {
        return dataNodes;
    }

    public String getNodelistVersion2() {
        return nodelistVersion;
    }

    public Map<String, String> getVsysMap() {
        return vsysMap;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUid() {
        return uid;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getSysname() {
        return sysname;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getClientIp() {
        return clientIp;
    }

    public void setDoneUpdateConfig(boolean doneUpdateConfig) {
        this.doneUpdateConfig = doneUpdateConfig;
    }
}
