package com.velrator.sdk.aes.exception;

public class SDKException extends Exception {

    private final SDKExceptionEnums exceptionEnums;

    public SDKException(SDKExceptionEnums exceptionEnums) {
        this(exceptionEnums, exceptionEnums.getMessage());
    }

    /** A message of this call's own, such as the failing fields that CheckValueUtil names. */
    public SDKException(SDKExceptionEnums exceptionEnums, String message) {
        super(exceptionEnums.getCode() + ":" + message);
        this.exceptionEnums = exceptionEnums;
    }

    public SDKExceptionEnums getExceptionEnums() {
        return exceptionEnums;
    }
}
