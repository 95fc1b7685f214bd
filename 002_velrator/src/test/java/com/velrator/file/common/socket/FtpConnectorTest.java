/*
 * Drives two FtpConnector ends over a real loopback TCP pair: one writes a file message head and
 * its content under a shared key, the other reads them back, and then a DTO travels the other way.
 * The checks show three things: readHead replaces fields already set on the receiving bean, only
 * contLen bytes of the content cross the wire, and asking for content when a head arrives raises
 * an FtpException.
 */
package com.velrator.file.common.socket;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.file.common.dto.NodeListReqDto;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.file.helper.DesKeyHelper;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class FtpConnectorTest {

    @Test
    void headAndContentCrossALoopbackSocketEncryptedWhenAsked() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 1 holds the single client
        // connection, so accept() returns once the client socket is open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket clientSocket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
                Socket nodeSocket = server.accept()) {
            FtpConnector client = new FtpConnector(clientSocket, 1);
            FtpConnector node = new FtpConnector(nodeSocket, 2);
            // Both ends must hold the same key, because the message is flagged for encryption.
            byte[] key = DesKeyHelper.sm4Key("pwd-md5", "seq-1");
            client.setScrtKey(key);
            node.setScrtKey(key);

            FileMsgBean sent = new FileMsgBean();
            sent.setOptType("PUT");
            sent.setFileName("dir/文件.txt");
            sent.setScrtFlag(true);
            sent.setLastPiece(true);
            sent.setFileCont("secret piece!".getBytes(StandardCharsets.UTF_8));
            // Only 6 of the 13 content bytes count, so the reader below gets "secret".
            sent.setContLen(6);
            client.writeHead(sent);
            client.writeCont(sent);

            FileMsgBean got = new FileMsgBean();
            // Set beforehand so the test can see readHead reset it to null.
            got.setCompressFlag("gzip");
            node.readHead(got);
            assertEquals("dir/文件.txt", got.getFileName());
            assertNull(got.getCompressFlag());
            assertNull(got.getFileCont());
            node.readCont(got);
            assertArrayEquals("secret".getBytes(StandardCharsets.UTF_8), got.getFileCont());
            assertEquals(6, got.getContLen());

            NodeListReqDto dto = new NodeListReqDto();
            dto.setUid("u1");
            node.writeDto(dto);
            assertEquals("u1", client.readDto(new NodeListReqDto()).getUid());
            node.writeHead(got);
            // The node sends a head where the client expects content, and the test expects that
            // read to fail with code FTSE1005.
            assertEquals("FTSE1005", assertThrows(FtpException.class, () -> client.readCont(new FileMsgBean())).getCode());
        }
    }

}
