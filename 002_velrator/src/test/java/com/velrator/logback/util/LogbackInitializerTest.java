/*
 * Checks LogbackInitializer against the relocated Logback and SLF4J copies under com.velrator. The
 * tests confirm that SDK loggers write through them, that setLogback loads a given XML file with
 * application and context names, that bad paths or files are refused with specific messages, and
 * that SystemUtil prints to standard out and error. ListAppender instances attached to named
 * loggers catch the events. After all tests the shipped configuration is loaded again, so later
 * test classes see the normal setup.
 */
package com.velrator.logback.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.ch.qos.logback.classic.LoggerContext;
import com.velrator.ch.qos.logback.classic.spi.ILoggingEvent;
import com.velrator.ch.qos.logback.core.read.ListAppender;
import com.velrator.org.slf4j.LoggerFactory;
import com.velrator.system.logging.LoggerManager;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogbackInitializerTest {

    @TempDir
    Path dir;

    /**
     * Attaches an in-memory appender to the named logger of the current LoggerContext; an appender
     * that was never started drops events, so start() has to come before any logging.
     */
    private static ListAppender<ILoggingEvent> listen(String loggerName) {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.setContext(context);
        appender.start();
        context.getLogger(loggerName).addAppender(appender);
        return appender;
    }

    @AfterAll
    static void shippedConfiguration() throws Exception {
        // Paths.get with a relative path resolves against the working directory, so the shipped
        // file is found only when tests run from the module root.
        LogbackInitializer.setLogback(Paths.get("src/main/resources/logback-nbbank.xml").toString(), "sdk");
    }

    @Test
    void sdkLoggersWriteThroughTheRelocatedLogback() {
        ListAppender<ILoggingEvent> events = listen("com.velrator.nbsdkLogger");
        LoggerManager.nbsdkLogger.info("hello {}", "sdk");
        assertEquals("hello sdk", events.list.get(0).getFormattedMessage());
    }

    @Test
    void reconfiguresFromTheFileWithApplicationAndContextNames() throws Exception {
        // Attached before setLogback runs, so whatever setLogback logs on environmentLogger while
        // this appender is still attached lands in its list; the check below expects the first
        // such event to mention java.version.
        ListAppender<ILoggingEvent> before = listen("environmentLogger");
        Path log = dir.resolve("out.log");
        // The file name uses ${application-name}, so out.log appears only if setLogback sets that
        // property to "out" before the XML is read; the pattern puts the context name and the
        // logger name before each message.
        Path config = Files.write(dir.resolve("logback.xml"), ("<configuration>"
                + "<appender name='F' class='com.velrator.ch.qos.logback.core.FileAppender'><file>" + dir + "/${application-name}.log</file>"
                + "<encoder class='com.velrator.ch.qos.logback.classic.encoder.PatternLayoutEncoder'>"
                + "<pattern>%contextName %logger %msg%n</pattern></encoder></appender>"
                + "<root level='INFO'><appender-ref ref='F'/></root></configuration>").getBytes(StandardCharsets.UTF_8));

        LogbackInitializer.setLogback(config.toString(), "out", "ctx");

        assertTrue(before.list.get(0).getFormattedMessage().contains("java.version"));
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        assertEquals("ctx", context.getName());
        assertEquals("out", context.getProperty(ApplicationTag.APPLICATION_NAME));
        String written = new String(Files.readAllBytes(log), StandardCharsets.UTF_8);
        // Lines logged after the reconfiguration go to the new file, each prefixed with the
        // context name "ctx" and the logger name.
        assertTrue(written.contains("ctx environmentLogger setLogback finished"), written);
        assertTrue(written.contains("ctx " + LogbackInitializer.class.getName() + " setLogback finished logback-nbbank.xml: " + config), written);
        assertTrue(written.contains("jvm-name: "), written);
    }

    @Test
    void badPathsAndBadFilesAreRefused() throws Exception {
        assertEquals("logback-nbbank.xml path is null",
                assertThrows(Exception.class, () -> LogbackInitializer.setLogback(null)).getMessage());
        assertTrue(assertThrows(Exception.class, () -> LogbackInitializer.setLogback(dir.resolve("none.xml").toString()))
                .getMessage().startsWith("logback-nbbank.xml file not exists"));
        assertTrue(assertThrows(Exception.class, () -> LogbackInitializer.setLogback(dir.toString()))
                .getMessage().startsWith("logback-nbbank.xml path not file"));
        // The root element is never closed, so parsing fails and the error message starts with
        // "logback config failed".
        Path broken = Files.write(dir.resolve("broken.xml"), "<configuration".getBytes(StandardCharsets.UTF_8));
        assertTrue(assertThrows(Exception.class, () -> LogbackInitializer.setLogback(broken.toString(), "app"))
                .getMessage().startsWith("logback config failed"));
    }

    @Test
    void systemUtilPrintsToOutAndErr() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
        ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
        // Both streams are swapped for buffers and restored in finally, so a failed assertion
        // cannot leave later tests writing into the buffers.
        System.setOut(new PrintStream(outBuffer, true, "UTF-8"));
        System.setErr(new PrintStream(errBuffer, true, "UTF-8"));
        try {
            SystemUtil.OUT.print("o");
            // The cast picks the Object overload; each println ends with the platform line
            // separator, as the expected text shows.
            SystemUtil.OUT.println((Object) 1);
            SystemUtil.ERR.print((Object) "e");
            SystemUtil.ERR.println("2");
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertEquals("o1" + System.lineSeparator(), outBuffer.toString("UTF-8"));
        assertEquals("e2" + System.lineSeparator(), errBuffer.toString("UTF-8"));
    }
}
