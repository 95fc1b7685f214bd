package com.velrator.file.common.socket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.velrator.file.common.chunk.ChunkConfig;
import com.velrator.file.common.chunk.ChunkStreamUtil;
import com.velrator.file.common.chunk.ChunkType;
import com.velrator.file.common.chunk.StreamChunk;
import com.velrator.file.common.dto.BaseBusiDto;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.msg.FileMsgBean;
import com.velrator.sdk.gm.gmnew.SM4Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One transfer connection, used alike by the client and a node. Every message is one StreamChunk:
 * a FileMsgBean's head as JSON (FileMsgHead), a piece of content (FileMsgCont, SM4-encrypted under
 * the session key when the bean's scrtFlag is set) or a BaseBusiDto of its own ChunkType.
 */
public class FtpConnector implements Closeable {

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final long nano;
    private byte[] scrtKey;
    /** A chunk nextType() has read and the next read hands out. */
    private StreamChunk pending;

    public FtpConnector(Socket socket, long nano) throws IOException {
        this.socket = socket;
        this.in = new BufferedInputStream(socket.getInputStream());
        this.out = new BufferedOutputStream(socket.getOutputStream());
        this.nano = nano;
    }

    /** The SM4 key of this session (DesKeyHelper.sm4Key). */
    public void setScrtKey(byte[] scrtKey) {
        this.scrtKey = scrtKey;
    }

    public void writeHead(FileMsgBean bean) throws FtpException {
        byte[] json = JSON.toJSONString(bean, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        write(new StreamChunk(ChunkType.FileMsgHead, json, new ChunkConfig(false, false, false, false)));
    }

    /** Sets every head field of bean from the next head on the connection. */
    public void readHead(FileMsgBean bean) throws FtpException {
        StreamChunk chunk = read(ChunkType.FileMsgHead);
        new DefaultJSONParser(new String(chunk.getData(), StandardCharsets.UTF_8)).parseObject(bean);
    }

    /** Sends the first contLen bytes of the bean's content. */
    public void writeCont(FileMsgBean bean) throws FtpException {
        byte[] data = Arrays.copyOf(bean.getFileCont(), bean.getContLen());
        if (bean.isScrtFlag()) {
            data = sm4(true, data);
        }
        write(new StreamChunk(ChunkType.FileMsgCont, data,
                new ChunkConfig(bean.isLastPiece(), false, bean.getCompressFlag() != null, bean.isScrtFlag())));
    }

    /** Reads the next piece into the bean's content and contLen, decrypting it when it was sent encrypted. */
    public void readCont(FileMsgBean bean) throws FtpException {
        StreamChunk chunk = read(ChunkType.FileMsgCont);
        byte[] data = chunk.getData() == null ? new byte[0] : chunk.getData();
        if (chunk.isScrt()) {
            data = sm4(false, data);
        }
        bean.setFileCont(data);
        bean.setContLen(data.length);
    }

    public void writeDto(BaseBusiDto dto) throws FtpException {
        write(new StreamChunk(dto.getChunkType(), dto.toBytes(), new ChunkConfig(false, false, false, false)));
    }

    /** Fills dto from the next chunk, which must be of dto's ChunkType. */
    public <T extends BaseBusiDto> T readDto(T dto) throws FtpException {
        return dto.fromBytes(read(dto.getChunkType()).getData());
    }

    /** The type of the next chunk, read ahead so that the following read takes it. */
    public ChunkType nextType() throws FtpException {
        if (pending == null) {
            pending = read(null);
        }
        return ChunkType.find(pending.getType());
    }

    private void write(StreamChunk chunk) throws FtpException {
        try {
            out.write(chunk.toBytes());
            out.flush();
        } catch (IOException e) {
            throw new FtpException("FTSE1005", nano, e);
        }
    }

    private StreamChunk read(ChunkType expected) throws FtpException {
        StreamChunk chunk = pending;
        pending = null;
        try {
            if (chunk == null) {
                chunk = StreamChunk.fromBytes(ChunkStreamUtil.readChunk(in));
            }
        } catch (IOException e) {
            throw new FtpException("FTSE1005", nano, e);
        }
        if (expected != null && chunk.getType() != expected.getVal()) {
            throw new FtpException("FTSE1005", "unexpected chunk " + ChunkType.find(chunk.getType()) + ", wanted " + expected
                    + "#nano:" + nano);
        }
        return chunk;
    }

    private byte[] sm4(boolean encrypt, byte[] data) throws FtpException {
        if (scrtKey == null) {
            throw new FtpException("FTSE1005", "no session key#nano:" + nano);
        }
        try {
            return encrypt ? SM4Utils.encryptData_ECB(scrtKey, data) : SM4Utils.decryptData_ECB(scrtKey, data);
        } catch (Exception e) {
            throw new FtpException("FTSE1005", nano, e);
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }
}
