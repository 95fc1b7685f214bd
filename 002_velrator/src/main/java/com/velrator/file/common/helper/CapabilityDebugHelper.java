package com.velrator.file.common.helper;

import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

/**
 * Marks points in time on the running thread, logged at trace level.
 */
public class CapabilityDebugHelper {

    private static final Logger log = LoggerFactory.getLogger(CapabilityDebugHelper.class);

    public static void markCurrTime(String mark) {
        if (log.isTraceEnabled()) {
            log.trace("{}#{}#{}", Thread.currentThread().getName(), mark, System.nanoTime());
        }
    }
}
