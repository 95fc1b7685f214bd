/*
 * Unit tests for small helpers: session-key derivation from a password and a sequence, bit and
 * byte packing, the main methods of the byte utilities, and checks on addresses, null defaults,
 * protocol names and nodes. Each test only asserts results, so the expected values here are the
 * contract those helpers must keep.
 */
package com.velrator.file.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.file.common.cons.Constants;
import com.velrator.file.common.model.Node;
import com.velrator.file.common.utils.MD5Util;
import com.velrator.file.helper.DesKeyHelper;
import com.velrator.file.helper.NodeHelper4Api;
import com.velrator.file.utils.ByteUtil;
import com.velrator.file.utils.BytesUtil;
import com.velrator.file.utils.NetUtil;
import com.velrator.file.utils.NullDefTool;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class HelpersTest {

    @Test
    void sessionKeys() throws Exception {
        // The digest input is the sequence followed by the password, "seq" + "pwd", so swapping
        // the order would break the checks below.
        String seed = MD5Util.md5("seqpwd");
        assertEquals(32, seed.length());
        // The expected key is the first 24 characters of that hex digest, as UTF-8 bytes.
        assertArrayEquals(seed.substring(0, 24).getBytes(StandardCharsets.UTF_8), DesKeyHelper.convert("pwd", "seq"));
        // With no sequence, convert returns the password bytes unchanged.
        assertArrayEquals("pwd".getBytes(StandardCharsets.UTF_8), DesKeyHelper.convert("pwd", null));
        assertArrayEquals(seed.substring(0, 16).getBytes(StandardCharsets.UTF_8), DesKeyHelper.sm4Key("pwd", "seq"));
        // sm4Key, unlike convert, rejects a null sequence with a runtime exception.
        assertThrows(RuntimeException.class, () -> DesKeyHelper.sm4Key("pwd", null));

    }

    @Test
    void byteHelpersAndTheirMains() throws Exception {
        // Setting bit 1 of 0xF0 gives 0xF2, and clearing it in 0xFF gives 0xFD, so bit 0 is the
        // lowest bit.
        assertEquals((byte) 0xF2, ByteUtil.setFlag((byte) 0xF0, 1, true));
        assertEquals((byte) 0xFD, ByteUtil.setFlag((byte) 0xFF, 1, false));
        assertTrue(ByteUtil.getFlag((byte) 15, 0));
        byte[] buffer = new byte[8];
        BytesUtil.fillLong(buffer, 0, -2L);
        assertEquals(-2L, BytesUtil.bytes2long(buffer, 0, 8));
        // Two 0xFF bytes read as 65535, so bytes2Int treats them as unsigned.
        assertEquals(65535, BytesUtil.bytes2Int(new byte[] {-1, -1}, 0, 2));
        assertEquals(-123, BytesUtil.bytes2Int(BytesUtil.int2Bytes(-123)));

        // Both main methods print to System.out; the finally block puts the real stream back even
        // when one throws.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            ByteUtil.main(new String[0]);
            BytesUtil.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString("UTF-8");
        // 11111111111111111111111111110010 is 0xFFFFFFF2, the byte 0xF2 widened to an int with its
        // sign.
        assertTrue(printed.startsWith("11111111111111111111111111110010"), printed);
        assertTrue(printed.contains("\n127\n-1\n") && printed.contains("\n-123\n") && printed.contains("\n123456\n"), printed);
    }

    @Test
    void smallTools() {
        assertTrue(NetUtil.checkLocalIp("127.0.0.1"));
        assertFalse(NetUtil.checkLocalIp("203.0.113.250"));
        assertEquals(5, NullDefTool.defNull((Integer) null, 5));
        assertEquals(1L, NullDefTool.defNull((Long) null, 1L));
        assertEquals("d", NullDefTool.defNull((String) null, "d"));
        assertTrue(Constants.Protocol.isInclude("HTTPS"));
        assertFalse(Constants.Protocol.isInclude(null));
        Node a = new Node("a", "127.0.0.1", 1);
        // True although no node is named "a": c matches a's address and port, so the name plays no
        // part in the match.
        assertTrue(NodeHelper4Api.contains(Arrays.asList(new Node("b", "127.0.0.1", 2), new Node("c", "127.0.0.1", 1)), a));
        assertFalse(NodeHelper4Api.equals(a, new Node("a", "127.0.0.2", 1)));
        // Comparing with null gives false instead of an exception.
        assertFalse(NodeHelper4Api.equals(a, null));
    }
}
