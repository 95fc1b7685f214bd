/*
 * Reconfigures the running logback context from an XML file named by path. The shorter setLogback
 * overloads pass null for the missing arguments, so every call ends in the three-argument form.
 * All three are static synchronized, so concurrent calls run one at a time on the class. That form
 * logs an environment summary and rejects a null, missing or non-file path. It then resets the
 * LoggerContext, stores the application name and optional context name, and runs JoranConfigurator
 * on the file.
 */
package com.velrator.logback.util;

import com.velrator.ch.qos.logback.classic.LoggerContext;
import com.velrator.ch.qos.logback.classic.joran.JoranConfigurator;
import com.velrator.ch.qos.logback.core.joran.spi.JoranException;
import com.velrator.org.slf4j.ILoggerFactory;
import com.velrator.org.slf4j.Logger;
import com.velrator.org.slf4j.LoggerFactory;

import java.io.File;

public final class LogbackInitializer {

  private static final Logger commonLogger = LoggerFactory.getLogger(LogbackInitializer.class);
  private static final Logger environmentLogger = LoggerFactory.getLogger("environmentLogger");

  public static final synchronized void setLogback(String logbackFilePath) throws Exception {
    setLogback(logbackFilePath, null, null);
  }

  public static final synchronized void setLogback(String logbackFilePath, String applicationName) throws Exception {
    setLogback(logbackFilePath, applicationName, null);
  }

  /**
   * 按 logbackFilePath 指定的配置文件重新配置 logback.
   */
  public static final synchronized void setLogback(String logbackFilePath, String applicationName, String contextName) throws Exception {
    // The summary is built and logged before any check, so a rejected call still records its path.
    // A null path is appended as the text "null".
    final StringBuilder builder = Environments.environments().build();
    builder.append("\n logback-xml-path: " + logbackFilePath);
    builder.append("\n");
    environmentLogger.info("setLogback running {}", builder);
    // Each failed check logs through commonLogger and then throws a plain Exception. The messages
    // use the absolute path, which resolves a relative one against the working directory.
    if (logbackFilePath == null) {
      commonLogger.error("logback-nbbank.xml path is null");
      throw new Exception("logback-nbbank.xml path is null");
    }

    final File file = new File(logbackFilePath);
    final String absolutePath = file.getAbsolutePath();
    if (!file.exists()) {
      commonLogger.error("logback-nbbank.xml file not exists: {}", absolutePath);
      throw new Exception("logback-nbbank.xml file not exists: " + absolutePath);
    }

    if (!file.isFile()) {
      commonLogger.error("logback-nbbank.xml path not file: {}", absolutePath);
      throw new Exception("logback-nbbank.xml path not file: " + absolutePath);
    }

    environmentLogger.info("setLogback running logback-nbbank.xml: {}", absolutePath);
    try {
      final ILoggerFactory loggerFactory = LoggerFactory.getILoggerFactory();
      // The cast requires the bound factory to be a LoggerContext. Any other factory raises
      // ClassCastException, which the catch below does not handle.
      final LoggerContext lc = (LoggerContext) loggerFactory;
      final JoranConfigurator configurator = new JoranConfigurator();
      configurator.setContext(lc);
      // Reset discards the previous configuration, so the property and name set below must come
      // after it.
      lc.reset();
      // 务必在 doConfigure 前修改 property !!!
      // 拿不到或未指定应用名, 默认为空串
      lc.putProperty(ApplicationTag.APPLICATION_NAME, applicationName == null ? "" : applicationName);
      // 指定了 contextName 时设置之
      if (contextName != null) lc.setName(contextName);
      configurator.doConfigure(file.getAbsolutePath());
    } catch (JoranException e) {
      // Only JoranException is wrapped. It is logged with its stack trace and rethrown as the
      // cause of the new Exception.
      commonLogger.error("logback config failed: {}", absolutePath, e);
      throw new Exception("logback config failed: " + absolutePath, e);
    }
    environmentLogger.info("setLogback finished {}", builder);
    environmentLogger.info("setLogback finished logback-nbbank.xml: {}", absolutePath);
    // logback 已经被刷新, 通过 commonLogger 再输出一次
    commonLogger.info("setLogback finished {}", builder);
    commonLogger.info("setLogback finished logback-nbbank.xml: {}", absolutePath);
  }

}
