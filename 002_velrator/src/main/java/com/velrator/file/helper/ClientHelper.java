/*
 * Checks server replies for an API version notice and refreshes the client's node list by trying
 * data nodes one at a time. compareApiVersion raises FTSE2009, in some overloads after marking a
 * get or put report. forceUpdateConf rethrows that same code, so a version notice ends a node-list
 * refresh at once. forceUpdateConf points the shared config at each node it tries, then puts the
 * caller's server address back before it returns or rethrows.
 */
package com.velrator.file.helper;

import com.velrator.file.FtpClientConfig;
import com.velrator.file.FtpNodeListGet;
import com.velrator.file.common.dto.NodeListRspDto;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.report.FtpGetReport;
import com.velrator.file.report.FtpPutReport;
import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ClientHelper
{
    private static final Logger log = LoggerFactory.getLogger(ClientHelper.class);
    
    /**
     * Any non-empty server API version on the bean counts as a mismatch. The report is flagged and
     * given the server version before the throw, so a caller that catches the exception can still
     * read both. The message joins the client version, the server version and nano with '#'.
     */
    public static void compareApiVersion(FileMsgBean bean, FtpGetReport report) throws FtpException
    {
        if (StringUtils.isNotEmpty(bean.getServerApiVersion()))
        {
            report.setToUpdateApiVersion(true);
            report.setServerApiVersion(bean.getServerApiVersion());
            throw new FtpException("FTSE2009",
                    "api版本不同#" + "当前版本号:"
                            + bean.getClientApiVersion() + "," + "服务端版本号:"
                            + bean.getServerApiVersion() + "#nano:"
                            + bean.getNano());
        }
    }
    
    public static void compareApiVersion(FileMsgBean bean, FtpPutReport report)
            throws FtpException
    {
        if (StringUtils.isNotEmpty(bean.getServerApiVersion()))
        {
            report.setToUpdateApiVersion(true);
            report.setServerApiVersion(bean.getServerApiVersion());
            throw new FtpException("FTSE2009",
                    "api版本不同#" + "当前版本号:"
                            + bean.getClientApiVersion() + "," + "服务端版本号:"
                            + bean.getServerApiVersion() + "#nano:"
                            + bean.getNano());
        }
    }
    
    /**
     * Same check without a report, for callers that only need the exception.
     */
    public static void compareApiVersion(FileMsgBean bean) throws FtpException
    {
        if (StringUtils.isNotEmpty(bean.getServerApiVersion()))
        {
            throw new FtpException("FTSE2009",
                    "api版本不同#" + "当前版本号:"
                            + bean.getClientApiVersion() + "," + "服务端版本号:"
                            + bean.getServerApiVersion() + "#nano:"
                            + bean.getNano());
        }
    }
    
    /**
     * Refreshes without sending the client's node-list version; usedNodes is extended in place.
     */
    public static boolean forceUpdateDataNodeList(FtpClientConfig config,
            List<Node> usedNodes) throws FtpException
    {
        return forceUpdateConf(config, usedNodes, false);
    }
    
    /**
     * Returns the result of config.updateConf for the first node whose list fetch succeeds, or
     * false when every unused node fails or none is left. Example: with nodes A, B and C and
     * usedNodes [A], A is skipped and B's fetch returns false. C then succeeds, so C's update
     * result is returned and usedNodes ends as [A, B, C].
     */
    public static boolean forceUpdateConf(FtpClientConfig config,
            List<Node> usedNodes, boolean withVersion) throws FtpException
    {
        log.debug("强力更新节点列表...");
        boolean succ = false;
        // Saved so every exit path can restore the address the config pointed at before the loop.
        String configServerIp = config.getServerIp();
        int configPort = config.getPort();
        for (Node node : config.getAllDataNodes())
        {
            if (NodeHelper4Api.contains(usedNodes, node))
            {
                continue;
            }
            // Marked as used before the attempt, so a node that fails here is also skipped by
            // later calls that share the same list.
            usedNodes.add(node);
            
            // FtpNodeListGet reads its target from config, so the config is repointed at this
            // node.
            config.setServerIp(node.getIp());
            config.setPort(node.getFtpServPort());
            String clientNodelistVersion = withVersion
                    ? config.getNodelistVersion2()
                    : null;
            config.setDoneUpdateConfig(true);
            try
            {
                FtpNodeListGet nodeListGet = new FtpNodeListGet(null,
                        clientNodelistVersion, config);
                boolean getListSucc = nodeListGet.doGet();
                if (!getListSucc)
                {
                    continue;
                }
                NodeListRspDto listRspDto = nodeListGet.getListRspDto();
                succ = config.updateConf(listRspDto.getNodesData(),
                        listRspDto.getServerNodelistVersion(),
                        listRspDto.getVsysmap());
                // Stops after the first successful fetch even if updateConf reports false.
                break;
            }
            catch (FtpException e)
            {
                // A version notice does not depend on the node, so other nodes are not tried; the
                // address is restored before the exception propagates.
                if ("FTSE2009".equals(e.getCode()))
                {
                    config.setServerIp(configServerIp);
                    config.setPort(configPort);
                    throw e;
                }
                log.trace("强力刷新节点列表出错", e);
            }
            catch (Exception e)
            {
                // Any other failure, including one thrown by updateConf, moves on to the next
                // node.
                log.trace("强力刷新节点列表出错", e);
            }
        }
        config.setServerIp(configServerIp);
        config.setPort(configPort);
        return succ;
    }
}
