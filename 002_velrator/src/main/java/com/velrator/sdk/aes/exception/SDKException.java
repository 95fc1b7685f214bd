package com.velrator.sdk.aes.exception;

public class SDKException extends Exception {

    private final SDKExceptionEnums exceptionEnums;

    public SDKException(SDKExceptionEnums exceptionEnums) {
        this.exceptionEnums = exceptionEnums;
    }

    /** The enum's code and message as they are when asked: CheckValueUtil sets CHECK_FAIL's after building. */
    @Override
    public String getMessage() {
        return exceptionEnums.getCode() + ":" + exceptionEnums.getMessage();
    }

    public SDKExceptionEnums getExceptionEnums() {
        return exceptionEnums;
    }
}
