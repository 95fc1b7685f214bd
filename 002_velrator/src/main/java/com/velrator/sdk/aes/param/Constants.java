/*
 * Shared string constants with no state or methods. They cover the field names carried in request
 * and response messages, the envelope keys Head, Data and Body, and the encrypted ScrtData,
 * ScrtKey and ScrtSgn fields. They also cover the token timing field names, the response codes,
 * and the algorithm, protocol and keystore names passed to the Java security and TLS APIs. Values
 * are exact strings, so any change alters the text used wherever they are referenced.
 */
package com.velrator.sdk.aes.param;

/**
 * 存放SDK中的常量
 */
public class Constants {
    /**
     * 接口参数中的APP_Key
     */
    public static final String APP_Key = "APP_Key";
    /**
     * 配置中的APP_TOKEN
     */
    public static final String APP_Token = "APP_Token";
    /**
     * 调用方客户端IP
     */
    public static final String IP_Adr = "IP_Adr";
    /**
     * 调用接口名
     */
    public static final String Txn_ModDsc = "Txn_ModDsc";
    /**
     * 请求URI
     */
    public static final String URI = "URI";
    /**
     * POST
     */
    public static final String POST = "POST";
    /**
     * 调用方客户端MAC地址
     */
    public static final String MAC_Adr = "MAC_Adr";
    /**
     * 调用方设备编号
     */
    public static final String Eqmt_ID_No = "Eqmt_ID_No";
    /**
     * 返回报文 - 返回码描述
     */
    public static final String Txn_Rsp_Cd_Dsc = "Txn_Rsp_Cd_Dsc";
    /**
     * 返回报文 - 返回信息
     */
    public static final String Txn_Rsp_Inf = "Txn_Rsp_Inf";
    /**
     * 产品版本
     */
    public static final String PD_VNo = "PD_VNo";
    /**
     * api版本
     */
    public static final String API_VNo = "API_VNo";
    /**
     * 收款方银行账号
     */
    public static final String RcvPrt_AccNo = "RcvPrt_AccNo";
    /**
     * 商户号
     */
    public static final String Mrch_ID = "Mrch_ID";
    /**
     * 付款方银行账号
     */
    public static final String Pyr_AccNo = "Pyr_AccNo";
    /**
     * 交易金额
     */
    public static final String RcvPy_Amt = "RcvPy_Amt";
    /**
     * Serial_No 串号 （时间戳）
     */
    public static final String Serial_No = "Serial_No";
    /**
     * 日期(返回报文中的YYYYMMDD)
     */
    public static final String Rsp_Dt = "Rsp_Dt";
    /**
     * 时间(返回报文中的HHMMSS)
     */
    public static final String Rsp_Tm = "Rsp_Tm";
    /**
     * 网报流水号
     */
    public static final String Rqs_Jrnl_No = "Rqs_Jrnl_No";
    /**
     * 编码方式
     */
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Header name and value pair used to mark a body as JSON over HTTP.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_JSON = "application/json";
    /**
     * 交易报文中最外层的字段名称--消息头
     */
    public static final String TRAN_MESSAGE_HEAD_NAME = "Head";
    /**
     * 交易报文中最外层的字段名称--消息数据域
     */
    public static final String TRAN_MESSAGE_DATA_NAME = "Data";
    /**
     * 交易报文中最外层的字段名称--消息体
     */
    public static final String TRAN_MESSAGE_BODY_NAME = "Body";

    /**
     * 交易报文中最外层的字段名称--加密数据域
     */
    public static final String SCRT_TRAN_MESSAGE_DATA_NAME = "ScrtData";
    /**
     * 交易报文中最外层的字段名称--加密密钥域
     */
    public static final String SCRT_TRAN_MESSAGE_KEY_NAME = "ScrtKey";
    /**
     * 交易报文中最外层的字段名称--签名数据域
     */
    public static final String SCRT_TRAN_MESSAGE_SGN_NAME = "ScrtSgn";
    /**
     * 控制端加密密钥
     */
    public static final String CNTRSGNWRKSCRTKEY = "CntrKey";
    /**
     * 交易通信过程中需要加密的字段名称--通讯业务对称密钥
     */
    public static final String SYNCWRKSCRTKEY = "SyncKey";

    /**
     * token返回expirein有效时间
     */
    public static final String EXPIREIN_FIELD_NAME = "expirein";
    /**
     * token返回expires有效时间结束时间
     */
    public static final String EXPIRES_FIELD_NAME = "expires";
    /**
     * token返回startTime有效时间开始时间
     */
    public static final String STARTTIME_FIELD_NAME = "startTime";
    /**
     * token返回updatetime更新时间
     */
    public static final String UPDATETIME_FIELD_NAME = "updatetime";


    /**
     * 商户服务端验签成功
     */
    public static final String MerchantAuthSDK_SUCCESS_CODE = "000000";
    /**
     * 商户服务端验签成功成功信息
     */
    public static final String MerchantAuthSDK_SUCCESS_MSG = "商户服务端认证成功";

    /**
     * 验签不成功返回的excCode
     */
    public static final String TOKEN_ERROR = "token失效";


    /**
     * 系统返回码/返回描述字段名
     */
    public static final String SYS_RESP_CODE = "SYS_RESP_CODE";
    /**
     * Pairs with SYS_RESP_CODE as the field name for the response description.
     */
    public static final String SYS_RESP_DESC = "SYS_RESP_DESC";

    /**
     * 安全协议
     */
    public static final String HTTPMANAGER_SSL = "SSL";
    /**
     * SSL and TLS are protocol names in the form SSLContext.getInstance accepts.
     */
    public static final String HTTPMANAGER_TLS = "TLS";
    /**
     * 证书类型
     */
    public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
    /**
     * JKS and PKCS12 are KeyStore.getInstance type names; SunX509 is a KeyManagerFactory algorithm
     * name from the JDK.
     */
    public static final String KEYSTORE_TYPE_JKS = "JKS";
    public static final String KEYSTORE_ALGORITHM_SUN = "SunX509";

    /**
     * AES加密方式
     */
    public static final String AES_MODE = "AES/CBC/PKCS5Padding";
    /**
     * Standard JCA names: SHA256withRSA for Signature, SHA-256 for MessageDigest, and AES and RSA
     * for key and cipher lookups. AES_MODE above is a full Cipher transformation whose CBC mode
     * needs a 16-byte IV for both encryption and decryption, while plain AES leaves mode and
     * padding to the provider default.
     */
    public static final String SHA256WITHRSA = "SHA256withRSA";
    public static final String SHA256 = "SHA-256";
    public static final String AES = "AES";
    public static final String RSA = "RSA";
    /**
     * token失效/校验失败
     */
    public static final String TOKEN_INVALID_ER_CODE = "OPN0100003";
    /**
     * Paired with TOKEN_INVALID_ER_CODE; both are plain error-code strings whose structure is not
     * used here.
     */
    public static final String TOKEN_NEAR_INVALID_ER_CODE = "OPN0100014";
    /**
     * Has the same text as MerchantAuthSDK_SUCCESS_CODE, so a check against either constant
     * accepts the same value.
     */
    public static final String SUCC_CODE = "000000";
}
