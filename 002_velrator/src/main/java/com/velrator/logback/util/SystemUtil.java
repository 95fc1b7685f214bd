/*
 * Sends text to System.out or System.err through two shared instances. OUT, with level 0, writes
 * to standard output; ERR, with level 1, writes to standard error. The constructor is private, so
 * these are the only instances. Each print method tests level, sending 0 to out and any other
 * value to err.
 */
package com.velrator.logback.util;

public final class SystemUtil {

  public final static void printStackTrace(final Throwable throwable) {
    throwable.printStackTrace();
  }

  public final static SystemUtil OUT = new SystemUtil(0);
  public final static SystemUtil ERR = new SystemUtil(1);
  final int level;

  private SystemUtil(final int level) {
    this.level = level;
  }

  public final void println() {
    if (level == 0) System.out.println();
    else System.err.println();
  }

  public final void println(String message) {
    if (level == 0) System.out.println(message);
    else System.err.println(message);
  }

  public final void println(Object message) {
    if (level == 0) System.out.println(message);
    else System.err.println(message);
  }

  public final void print(String message) {
    if (level == 0) System.out.print(message);
    else System.err.print(message);
  }

  public final void print(Object message) {
    if (level == 0) System.out.print(message);
    else System.err.print(message);
  }
}
