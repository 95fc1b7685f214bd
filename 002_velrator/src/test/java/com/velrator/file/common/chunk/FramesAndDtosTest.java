/*
 * Tests the binary frame format and the business DTOs built on it. A StreamChunk is written with
 * toBytes or toBytesByHttp and read back, and its type and flags are checked both on the parsed
 * object and straight from the raw bytes. ChunkStreamUtil.readChunk has to split a stream into
 * whole frames and refuse short or bad ones. Each DTO is then serialized and parsed back through
 * roundTrip, with nulls, wide characters, 100000-character strings and values beyond the int
 * range.
 */
package com.velrator.file.common.chunk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.file.common.dto.BaseBusiDto;
import com.velrator.file.common.dto.FileListAuthRspDto;
import com.velrator.file.common.dto.FileListReqDto;
import com.velrator.file.common.dto.FileListRspDto;
import com.velrator.file.common.dto.FileTransBynodeAuthReqDto;
import com.velrator.file.common.dto.FileTransBynodeReqDto;
import com.velrator.file.common.dto.FileTransBynodeRspDto;
import com.velrator.file.common.dto.NodeListReqDto;
import com.velrator.file.common.dto.NodeListRspDto;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class FramesAndDtosTest {

    /**
     * Every text in these tests goes through UTF-8, the same charset the expected lengths are
     * counted in.
     */
    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String repeat(String text, int times) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < times; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    @Test
    void framesRoundTripTypeFlagsHeadAndData() {
        // The expected 16 bytes are an 8-byte frame header plus the four bytes of "head" and the
        // four of "data".
        byte[] bytes = new StreamChunk(ChunkType.FileMsgCont, utf8("head"), utf8("data"), new ChunkConfig(true, false, true, true)).toBytes();
        assertEquals(8 + 4 + 4, bytes.length);
        StreamChunk chunk = StreamChunk.fromBytes(bytes);
        assertEquals(ChunkType.FileMsgCont.getVal(), chunk.getType());
        assertTrue(chunk.isLastChunk() && chunk.isCompress() && chunk.isScrt() && !chunk.isEnd());
        assertArrayEquals(utf8("head"), chunk.getHeadData());
        assertArrayEquals(utf8("data"), chunk.getData());
        // The find methods read type and flags from the raw bytes without a full parse, and must
        // agree with fromBytes.
        assertEquals(ChunkType.FileMsgCont.getVal(), StreamChunk.findType(bytes));
        assertTrue(StreamChunk.findLastChunk(bytes) && StreamChunk.findCompress(bytes) && StreamChunk.findScrt(bytes));
        assertFalse(StreamChunk.findEnd(bytes));
        // A three-byte buffer of zeros reads as an end frame.
        assertTrue(StreamChunk.findEnd(new byte[3]));
        // With null head and data, only the 8-byte header is written.
        byte[] bare = new StreamChunk(ChunkType.FileMsgCont, null, null, new ChunkConfig(false, true, false, false)).toBytes();
        assertEquals(8, bare.length);
        assertEquals(ChunkType.FileMsgCont.getVal(), StreamChunk.findType(bare));

        // The HTTP form round-trips the type, the data and the two flags, here end set and
        // last-chunk clear.
        StreamChunk http = StreamChunk.fromBytesByHttp(new StreamChunk(ChunkType.NodeListRsp, utf8("xyz"), false, true).toBytesByHttp());
        assertEquals(ChunkType.NodeListRsp.getVal(), http.getType());
        assertTrue(http.isEnd() && !http.isLastChunk());
        assertArrayEquals(utf8("xyz"), http.getData());
        // A hand-built 7-byte HTTP frame parses without error and with no data.
        assertNull(StreamChunk.fromBytesByHttp(new byte[] {0, 0, 0, 1, 99, 0, 7}).getData());
    }

    @Test
    void readChunkTakesOneFrameAtATimeAndRefusesCutOnes() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] first = new StreamChunk(ChunkType.FileMsgHead, utf8("{}"), true, false).toBytes();
        // The second frame carries 20000 zero bytes, so its length has to be taken from the
        // header, not found by scanning.
        byte[] second = new StreamChunk(ChunkType.FileMsgCont, new byte[20000], false, true).toBytes();
        stream.write(first);
        stream.write(second);
        ByteArrayInputStream in = new ByteArrayInputStream(stream.toByteArray());
        // Each call returns exactly one frame and leaves the stream at the start of the next.
        assertArrayEquals(first, ChunkStreamUtil.readChunk(in));
        assertArrayEquals(second, ChunkStreamUtil.readChunk(in));

        // A frame cut to its first 9000 bytes ends the stream early and gives EOFException, not a
        // short frame.
        assertThrows(EOFException.class, () -> ChunkStreamUtil.readChunk(new ByteArrayInputStream(Arrays.copyOf(second, 9000))));
        // A four-byte header starting with -1 is rejected as an IOException before any body is
        // read.
        assertThrows(IOException.class, () -> ChunkStreamUtil.readChunk(new ByteArrayInputStream(new byte[] {-1, 0, 0, 0})));
        // A 70000-byte head cannot be framed, and toBytes refuses it.
        assertThrows(IllegalArgumentException.class,
                () -> new StreamChunk(ChunkType.FileMsgHead, new byte[70000], null, new ChunkConfig(false, false, false, false)).toBytes());
    }

    /**
     * Serializes dto, parses the bytes into the empty instance, and checks that the chunk type
     * survives; the returned copy is used for field checks.
     */
    private static <T extends BaseBusiDto> T roundTrip(T dto, T empty) {
        T back = empty.fromBytes(dto.toBytes());
        assertEquals(dto.getChunkType(), back.getChunkType());
        return back;
    }

    @Test
    void dtosRoundTripWithNullsAndLongStrings() {
        // 6000 CJK characters, 18000 bytes in UTF-8, check that lengths are counted in bytes, not
        // characters.
        String longText = repeat("文件", 3000);
        FileListAuthRspDto auth = new FileListAuthRspDto();
        auth.setAuth(true);
        auth.setAuthSeq("seq");
        auth.setFileList(longText);
        auth.setErrCode("000000");
        FileListAuthRspDto authBack = roundTrip(auth, new FileListAuthRspDto());
        assertTrue(authBack.isAuth());
        assertEquals(longText, authBack.getFileList());
        // A field never set comes back as null, not as an empty string.
        assertNull(authBack.getTargetNodeAddr());
        assertEquals("000000", authBack.getErrCode());

        FileListReqDto req = new FileListReqDto();
        req.setRemoteFileDir("/in");
        req.setSubFlag(true);
        req.setMaxFileNum(5);
        FileListReqDto reqBack = roundTrip(req, new FileListReqDto());
        assertEquals("/in", reqBack.getRemoteFileDir());
        assertEquals(5, reqBack.getMaxFileNum());
        assertTrue(reqBack.isSubFlag());

        FileListRspDto list = new FileListRspDto();
        // 100000 one-byte characters, larger than 65535 bytes, must still round-trip.
        list.setFileList(repeat("x", 100000));
        assertEquals(100000, roundTrip(list, new FileListRspDto()).getFileList().length());

        FileTransBynodeAuthReqDto trans = new FileTransBynodeAuthReqDto();
        // 1L << 40 is 1099511627776, which needs more than 32 bits, so the size must travel as a
        // long.
        trans.setFileSize(1L << 40);
        trans.setFileRename(true);
        trans.setUid("u");
        trans.setClientIp("10.0.0.1");
        trans.setTargetFileName(longText);
        FileTransBynodeAuthReqDto transBack = roundTrip(trans, new FileTransBynodeAuthReqDto());
        // The whole DTO must compare equal, so every field set above has to round-trip.
        assertEquals(trans, transBack);

        FileTransBynodeReqDto piece = new FileTransBynodeReqDto();
        piece.setFileIndex(3);
        piece.setData(utf8("bytes"));
        FileTransBynodeReqDto pieceBack = roundTrip(piece, new FileTransBynodeReqDto());
        // The chunk type comes from the DTO class, TransFileBynodeReq here, not from anything set
        // on the instance.
        assertEquals(ChunkType.TransFileBynodeReq, pieceBack.getChunkType());
        assertArrayEquals(utf8("bytes"), pieceBack.getData());
        FileTransBynodeRspDto answer = new FileTransBynodeRspDto();
        // 1234567890123 is beyond the int range, so a position cut to 32 bits would fail.
        answer.setPosition(1234567890123L);
        assertEquals(1234567890123L, roundTrip(answer, new FileTransBynodeRspDto()).getPosition());

        NodeListReqDto nodeReq = new NodeListReqDto();
        nodeReq.setUid("u");
        assertEquals("u", roundTrip(nodeReq, new NodeListReqDto()).getUid());
        NodeListRspDto nodes = new NodeListRspDto();
        // The node list travels as an opaque JSON string and must come back unchanged.
        nodes.setNodesData("[{\"ip\":\"127.0.0.1\",\"ftpServPort\":1}]");
        nodes.setServerNodelistVersion("7");
        assertEquals(nodes, roundTrip(nodes, new NodeListRspDto()));
        // An unknown type code such as 99 maps to None instead of throwing.
        assertEquals(ChunkType.None, ChunkType.find((byte) 99));
    }
}
