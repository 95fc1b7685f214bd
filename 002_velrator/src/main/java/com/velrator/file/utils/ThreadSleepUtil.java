/*
 * Sleeps the current thread for a number of seconds or milliseconds and swallows any exception, so
 * an interrupt ends the wait early without being reported.
 */
package com.velrator.file.utils;

import java.util.concurrent.TimeUnit;

public class ThreadSleepUtil {
    public static void sleepSecondIngoreEx(long timeout) {
        try {
            TimeUnit.SECONDS.sleep(timeout);
        } catch (Exception ignored) {
        }
    }

    public static void sleepIngoreEx(long timeout) {
        try {
            TimeUnit.MILLISECONDS.sleep(timeout);
        } catch (Exception ignored) {
        }
    }

}
