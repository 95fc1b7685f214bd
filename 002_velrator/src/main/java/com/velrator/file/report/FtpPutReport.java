/*
 * Mirrors FtpGetReport for an upload, without the file-existence flag. sussPutFile is the success
 * flag that ReportHelper.printPutReport checks before logging nano, errCode and errMsg.
 * ClientHelper.compareApiVersion fills toUpdateApiVersion and serverApiVersion before throwing
 * FTSE2009. Booleans start false and strings null, so steps that were never recorded read as not
 * done.
 */
package com.velrator.file.report;

/**
 * FTP上传文件的结果报告
 * 
 */
public class FtpPutReport
{
    private boolean sussConnect;
    
    private boolean auth;
    
    /**
     * Stays -999 until set, marking that no node-list update result was stored, unless a caller
     * stores -999 itself.
     */
    private int updateDataNodeListResult = -999;
    
    /**
     * Defaults to false, so a report that is never marked successful is logged as failed.
     */
    private boolean sussPutFile;
    
    /**
     * Set alongside serverApiVersion by ClientHelper.compareApiVersion.
     */
    private boolean toUpdateApiVersion;
    
    private String serverApiVersion;
    
    private String nodeName;
    
    private String serverIp;
    
    private int port;
    
    /**
     * Read with errMsg by ReportHelper for failed uploads.
     */
    private String errCode;
    
    private String errMsg;
    
    private String targetNodeAddr;
    
    private boolean usedTargetNode;
    
    /**
     * Boxed Long, null until setNano is called, and logged as it is.
     */
    private Long nano;
    
    public FtpPutReport()
    {
    }

    /**
     * Sets only the node name, IP and port; outcome fields keep their defaults.
     */
    public FtpPutReport(String nodeName, String serverIp, int port) {
        this.nodeName = nodeName;
        this.serverIp = serverIp;
        this.port = port;
    }
    
    public boolean isSussConnect()
    {
        return sussConnect;
    }
    
    public void setSussConnect(boolean sussConnect)
    {
        this.sussConnect = sussConnect;
    }
    
    public boolean isAuth()
    {
        return auth;
    }
    
    public void setAuth(boolean auth)
    {
        this.auth = auth;
    }
    
    public int getUpdateDataNodeListResult()
    {
        return updateDataNodeListResult;
    }
    
    public void setUpdateDataNodeListResult(int updateDataNodeListResult)
    {
        this.updateDataNodeListResult = updateDataNodeListResult;
    }
    
    public boolean isSussPutFile()
    {
        return sussPutFile;
    }
    
    public void setSussPutFile(boolean sussPutFile)
    {
        this.sussPutFile = sussPutFile;
    }
    
    public boolean isToUpdateApiVersion()
    {
        return toUpdateApiVersion;
    }
    
    public void setToUpdateApiVersion(boolean toUpdateApiVersion)
    {
        this.toUpdateApiVersion = toUpdateApiVersion;
    }
    
    public String getServerApiVersion()
    {
        return serverApiVersion;
    }
    
    public void setServerApiVersion(String serverApiVersion)
    {
        this.serverApiVersion = serverApiVersion;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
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

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getTargetNodeAddr() {
        return targetNodeAddr;
    }

    public void setTargetNodeAddr(String targetNodeAddr) {
        this.targetNodeAddr = targetNodeAddr;
    }

    public boolean isUsedTargetNode() {
        return usedTargetNode;
    }

    public void setUsedTargetNode(boolean usedTargetNode) {
        this.usedTargetNode = usedTargetNode;
    }

    public Long getNano() {
        return nano;
    }

    public void setNano(Long nano) {
        this.nano = nano;
    }

}
