/*
 * Records the outcome of one download attempt as mutable flags and values. These cover connection,
 * authentication, file existence, the node-list update result, success, an API version notice, the
 * target node and error details. ClientHelper.compareApiVersion sets the version fields before
 * throwing. ReportHelper.printGetReport logs nano and the error fields of every report whose
 * success flag is false. Boolean fields start false, so a step that was never recorded reads as
 * failed.
 */
package com.velrator.file.report;

public class FtpGetReport
{
    private boolean sussConnect;
    
    private boolean auth;
    
    private boolean fileExists;
    
    /**
     * Stays -999 until setUpdateDataNodeListResult is called, so readers can tell whether a result
     * was ever stored, provided callers never store -999 themselves.
     */
    private int updateDataNodeListResult = -999;
    
    private boolean sussGetFile;
    
    /**
     * Set to true together with serverApiVersion when the server reports an API version, just
     * before FTSE2009 is thrown.
     */
    private boolean toUpdateApiVersion;
    
    private String serverApiVersion;
    
    private String targetNodeAddr;
    
    private boolean usedTargetNode;
    
    /**
     * Boxed, so it stays null until set; ReportHelper passes it to the log as it is.
     */
    private Long nano;
    
    private String nodeName;
    
    private String serverIp;
    
    private int port;
    
    /**
     * Logged with errMsg by ReportHelper when sussGetFile is false.
     */
    private String errCode;
    
    private String errMsg;
    
    public FtpGetReport()
    {
    }

    /**
     * Fills only the node identity; every outcome field keeps its default.
     */
    public FtpGetReport(String nodeName, String serverIp, int port) {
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
    
    public boolean isFileExists()
    {
        return fileExists;
    }
    
    public void setFileExists(boolean fileExists)
    {
        this.fileExists = fileExists;
    }
    
    public int getUpdateDataNodeListResult()
    {
        return updateDataNodeListResult;
    }
    
    public void setUpdateDataNodeListResult(int updateDataNodeListResult)
    {
        this.updateDataNodeListResult = updateDataNodeListResult;
    }
    
    public boolean isSussGetFile()
    {
        return sussGetFile;
    }
    
    public void setSussGetFile(boolean sussGetFile)
    {
        this.sussGetFile = sussGetFile;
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
    
    public String getTargetNodeAddr()
    {
        return targetNodeAddr;
    }
    
    public void setTargetNodeAddr(String targetNodeAddr)
    {
        this.targetNodeAddr = targetNodeAddr;
    }
    
    public boolean isUsedTargetNode()
    {
        return usedTargetNode;
    }
    
    public void setUsedTargetNode(boolean usedTargetNode)
    {
        this.usedTargetNode = usedTargetNode;
    }

    public Long getNano() {
        return nano;
    }

    public void setNano(Long nano) {
        this.nano = nano;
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
    
}
