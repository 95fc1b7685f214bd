package com.velrator.file.common.utils;

import org.apache.commons.lang3.BooleanUtils;

public class BooleanTool {

    /** "1", or a word BooleanUtils takes as true ("true", "yes", "on", any case). */
    public static boolean toBoolean(String value) {
        return "1".equals(value) || BooleanUtils.toBoolean(value);
    }
}
