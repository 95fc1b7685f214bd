/*
 * Shared string constants: field names for the request head and token data, HTTP header values,
 * the keys of the JSON message envelope, response codes, and algorithm, TLS protocol and keystore
 * type names. ApproveDevService uses the envelope keys to build requests and to read responses,
 * and uses the token field names to fill the token map it stores on a KeyStoreFactory.
 */
package com.velrator.sdk.aes.param;

public class Constants {
    public static final String  APP_Key  = "APP_Key";
    public static final String  APP_Token  = "APP_Token";
    public static final String  IP_Adr = "IP_Adr";
    public static final String  Txn_ModDsc = "Txn_ModDsc";

    public static final String  URI               = "URI";
    public static final String  POST               = "POST";
    public static final String  MAC_Adr = "MAC_Adr";

    public static final String  Eqmt_ID_No = "Eqmt_ID_No";
    public static final String  Txn_Rsp_Cd_Dsc = "Txn_Rsp_Cd_Dsc";
    public static final String  Txn_Rsp_Inf = "Txn_Rsp_Inf";

    public static final String PD_VNo = "PD_VNo";
    public static final String API_VNo = "API_VNo";
    public static final String RcvPrt_AccNo = "RcvPrt_AccNo";
    public static final String Mrch_ID = "Mrch_ID";
    public static final String Pyr_AccNo = "Pyr_AccNo";
    public static final String RcvPy_Amt = "RcvPy_Amt";
    public static final String Rsp_Dt = "Rsp_Dt";
    public static final String Rsp_Tm = "Rsp_Tm";
    public static final String Rqs_Jrnl_No = "Rqs_Jrnl_No";


    //http相关
    public static final String ENCODING_UTF8 = "UTF-8";
    /**
     * Header name and value for sending a JSON body.
     */
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_JSON = "application/json";

    //第三方服务终端请求报文结构
    public static final String TRAN_MESSAGE_HEAD_NAME = "Head";
    public static final String TRAN_MESSAGE_DATA_NAME = "Data";
    public static final String TRAN_MESSAGE_BODY_NAME = "Body";
    /**
     * ScrtData holds Base64 of the SM4-encrypted body, ScrtKey holds Base64 of the SM2-encrypted
     * random key in requests, and ScrtSgn holds the encrypted signature in responses.
     */
    public static final String SCRT_TRAN_MESSAGE_DATA_NAME = "ScrtData";
    public static final String SCRT_TRAN_MESSAGE_KEY_NAME = "ScrtKey";
    public static final String SCRT_TRAN_MESSAGE_SGN_NAME ="ScrtSgn";
    /**
     * CntrKey and SyncKey name both the Base64 key fields inside Data and the byte-array entries
     * of the stored token map.
     */
    public static final String CNTRSGNWRKSCRTKEY                       = "CntrKey";
    public static final String SYNCWRKSCRTKEY                          = "SyncKey";
    /**
     * The four time-related names are read from the decrypted response Data and copied unchanged,
     * as strings, into the token map.
     */
    public static final String EXPIREIN_FIELD_NAME="expirein";
    public static final String EXPIRES_FIELD_NAME="expires";
    public static final String STARTTIME_FIELD_NAME="startTime";
    public static final String UPDATETIME_FIELD_NAME="updatetime";

    //服务端验证结果
    public static final String MerchantAuthSDK_SUCCESS_CODE              = "000000";
    public static final String MerchantAuthSDK_SUCCESS_MSG               = "商户服务端认证成功";
    //token失效
    public static final String TOKEN_ERROR               = "token失效";

    public static final String SYS_RESP_CODE ="SYS_RESP_CODE";
    public static final String SYS_RESP_DESC ="SYS_RESP_DESC";

    public static final String HTTPMANAGER_SSL = "SSL";
    public static final String HTTPMANAGER_TLS = "TLS";

    public static final String KEYSTORE_TYPE_PKCS12 = "PKCS12";
    public static final String KEYSTORE_TYPE_JKS = "JKS";

    public static final String KEYSTORE_ALGORITHM_SUN = "SunX509";

    /**
     * A JCA transformation string; CBC mode needs an IV when the cipher is initialised.
     */
    public static final String AES_MODE = "AES/CBC/PKCS5Padding";

    public static final String SHA256WITHRSA = "SHA256withRSA";
    public static final String SHA256 = "SHA-256";
    public static final String AES = "AES";
    public static final String RSA = "RSA";
    /**
     * Platform error codes kept as opaque strings.
     */
    public static final String TOKEN_INVALID_ER_CODE = "OPN0100003";
    public static final String TOKEN_NEAR_INVALID_ER_CODE = "OPN0100014";
    public static final String SUCC_CODE="000000";
    
    
    
}
