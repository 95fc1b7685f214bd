/*
 * Error codes for the SDK, SDK0001 to SDK0007, each with a fixed Chinese message; SDKException
 * builds its text as code, colon and message, so CHECK_FAIL with no message of the call's own
 * reads "SDK0007:" plus the message here.
 */
package com.velrator.sdk.aes.exception;

/**
 * SDK error codes. Each carries a code and a message.
 */
public enum SDKExceptionEnums {

    INITIALIZE_KEYSTORE_ERROR("SDK0001", "初始化密钥异常"),
    CHERSA_ERROR("SDK0002", "验签失败"),
    DECRY_ERROR("SDK0003", "解密异常"),
    SECURITY_ERROR("SDK0004", "执行安全策略异常"),
    HTTPCONN_ERROR("SDK0005", "HTTP响应异常"),
    POST_ERROR("SDK0006", "通讯异常"),
    CHECK_FAIL("SDK0007", "数据校验不通过");

    /**
     * Code and message never change after the constant is built, so any thread may read them.
     */
    private final String code;
    private final String message;

    SDKExceptionEnums(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
