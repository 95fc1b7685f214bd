package com.velrator.system.logging;

import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

/**
 * Logging is configured by the fixed name com.velrator.nbsdkLogger, not by class names.
 */
public class LoggerManager {

    /**nb日志*/
    public static final Logger nbsdkLogger = LoggerFactory.getLogger("com.velrator.nbsdkLogger");

    /**调试日志*/
    public static final Logger debugLogger = LoggerFactory.getLogger("com.velrator.debugLogger");

    /**异常日志*/
    public static final Logger exceptionLogger = LoggerFactory.getLogger("com.velrator.exceptionLogger");

}
