/*
 * Builds a block of lines, each begun by a newline and a space. It lists selected system
 * properties, the runtime bean name, the processor count, the maximum memory in bytes, and then
 * the host name and address. A failure resolving the local host becomes a "host: unknown" line
 * carrying the exception, so build does not throw for it.
 */
package com.velrator.logback.util;

import java.lang.management.ManagementFactory;
import java.net.InetAddress;

/**
 * Lines about the running JVM and host, for the log around a logback reconfiguration.
 */
public final class Environments {

  /**
   * A property the JVM does not define is appended as the text "null".
   */
  private static final String[] PROPERTIES = {"java.version", "java.vendor", "java.home", "os.name", "os.arch",
      "os.version", "user.name", "user.dir", "file.encoding"};

  public static Environments environments() {
    return new Environments();
  }

  public StringBuilder build() {
    final StringBuilder builder = new StringBuilder();
    for (String key : PROPERTIES) {
      builder.append("\n ").append(key).append(": ").append(System.getProperty(key));
    }
    builder.append("\n jvm-name: ").append(ManagementFactory.getRuntimeMXBean().getName());
    builder.append("\n processors: ").append(Runtime.getRuntime().availableProcessors());
    builder.append("\n max-memory: ").append(Runtime.getRuntime().maxMemory());
    try {
      final InetAddress host = InetAddress.getLocalHost();
      builder.append("\n host: ").append(host.getHostName()).append(" / ").append(host.getHostAddress());
    } catch (Exception e) {
      builder.append("\n host: unknown (").append(e).append(")");
    }
    return builder;
  }
}
