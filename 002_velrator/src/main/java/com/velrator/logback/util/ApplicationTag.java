/*
 * Holds the property key that LogbackInitializer fills with the application name.
 */
package com.velrator.logback.util;

public final class ApplicationTag {

    /** 应用名标签(据此在 logback.xml 中获取应用名) */
    public final static String APPLICATION_NAME = "application-name";

}
