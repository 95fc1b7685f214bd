/*
 * Checks small helpers by running two main methods with System.out redirected and comparing what
 * they print. Random strings and date strings are matched against regular expressions, and a text
 * file written into the JUnit temporary folder is read back. The stdout helper replaces the
 * process-wide System.out while a body runs, so anything else printing during that time lands in
 * the same buffer.
 */
package com.velrator.sdk.gm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.utils.DateUtil;
import com.velrator.sdk.aes.utils.FileUtils;
import com.velrator.sdk.aes.utils.MD5Util;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GmAndUtilsTest {

    @TempDir
    Path dir;

    /**
     * Runs body with System.out pointed at an in-memory UTF-8 stream and returns what it printed,
     * trimmed so the newline from println does not matter. The finally block restores the old
     * stream even when body throws; in that case the exception propagates and nothing is returned.
     */
    private static String stdout(ThrowingRunnable body) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The charset named here must match the UTF-8 decoding of the buffer below, or non-ASCII
        // output would come back garbled.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            body.run();
        } finally {
            System.setOut(old);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Works like Runnable but may throw checked exceptions, so main methods declared to throw
     * Exception fit the lambda.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void gmTestPrintsItsMessage() throws Exception {
        assertEquals("asdfasdfsd", stdout(() -> GmTest.main(new String[0])));
    }

    @Test
    void md5MainPrintsLowerHex() throws Exception {
        String printed = stdout(() -> MD5Util.main(new String[0]));
        assertTrue(printed.matches("[0-9a-f]{32}"), printed);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMsgDigestStr("abc"));
    }

    @Test
    void randomAndDates() {
        // Only lowercase letters and digits are accepted, and a length of 0 must give an empty
        // string rather than an error.
        String random = Random.nextString(40);
        assertTrue(random.matches("[a-z0-9]{40}"));
        assertEquals("", Random.nextString(0));
        String[] now = DateUtil.getDateTime();
        // getDateTime returns the date as eight digits and the time as nine; getDate must agree
        // with the date part.
        assertTrue(now[0].matches("\\d{8}") && now[1].matches("\\d{9}"));
        assertEquals(now[0], DateUtil.getDate());
        assertTrue(DateUtil.getTime().matches("\\d{6}"));
    }

    @Test
    void filesAreReadWithoutLineBreaksAndFoldersFail() throws Exception {
        // Two lines with trailing newlines; readTxtFile is expected to join them with no
        // separator, so "ab\ncd\n" reads as "abcd".
        Path file = Files.write(dir.resolve("k.txt"), "ab\ncd\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("abcd", FileUtils.readTxtFile(file.toString()));
        // Its result is not checked, so this line only asserts that isExist does not throw for an
        // existing file.
        FileUtils.isExist(file.toString());
        // A folder path given to readTxtFile must surface as SDKException.
        assertThrows(SDKException.class, () -> FileUtils.readTxtFile(dir.toString()));
    }
}
