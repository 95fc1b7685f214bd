package com.velrator.sdk.aes.exception;

public class SDKException extends Exception {

    private final SDKExceptionEnums exceptionEnums;

    public SDKException(SDKExceptionEnums exceptionEnums) {
        super(exceptionEnums.getCode() + ":" + exceptionEnums.getMessage());
        this.exceptionEnums = exceptionEnums;
    }

    public SDKExceptionEnums getExceptionEnums() {
        return exceptionEnums;
    }
}
