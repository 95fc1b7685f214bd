package com.velrator.stubs.fts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.file.FtpClientConfig;
import com.velrator.file.MultiFtpGet;
import com.velrator.file.common.error.FtpException;
import com.velrator.file.helper.NetworkSpeedCtrlHelper;
import com.velrator.file.test.MultiFtpGetTest;
import com.velrator.file.test.MultiFtpPutTest;
import com.velrator.file.upload.FtpPutDir;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The FTS client programs of 002_velrator against node stand-ins started here. */
class FileTransferTest {

    @TempDir
    Path dir;

    final List<FtsNodeStub> nodes = new ArrayList<>();

    @AfterEach
    void stopNodes() throws Exception {
        for (FtsNodeStub node : nodes) {
            node.stop();
        }
        NetworkSpeedCtrlHelper.reset();
        System.clearProperty(FtpClientConfig.CONFIG_PROPERTY);
    }

    FtsNodeStub node(String root, String list, String vsysmap, String apiVersion) throws Exception {
        FtsNodeStub node = new FtsNodeStub(0, dir.resolve(root).toString(), "demo:demo123", list, vsysmap, "2", apiVersion);
        nodes.add(node);
        return node;
    }

    static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    void config(int port, String password, String dataNodes, String vsysmap) throws Exception {
        Path file = Files.write(dir.resolve("fts-client.properties"), ("serverIp=127.0.0.1\nport=" + port + "\nuid=demo\npasswd=" + password
                + "\nsysname=DEMO\napiVersion=1.7.0\ndataNodes=" + dataNodes + "\nnodelistVersion=1\nvsysmap=" + vsysmap + "\n")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(FtpClientConfig.CONFIG_PROPERTY, file.toString());
    }

    byte[] file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.createDirectories(dir.resolve(name).getParent());
        Files.write(dir.resolve(name), data);
        return data;
    }

    interface Program {
        void run() throws Exception;
    }

    static String[] run(Program program) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            program.run();
        } finally {
            System.setOut(old);
        }
        return out.toString("UTF-8").split("\\R");
    }

    String[] put(String... args) throws Exception {
        return run(() -> MultiFtpPutTest.main(args));
    }

    String[] get(String... args) throws Exception {
        return run(() -> MultiFtpGetTest.main(args));
    }

    String path(String name) {
        return dir.resolve(name).toString();
    }

    @Test
    void uploadsPlainEncryptedCompressedRenamedAndForATargetSystem() throws Exception {
        FtsNodeStub node = node("node", "", "", "1.7.0");
        config(node.getPort(), "demo123", "", "VIRT=DEMO");
        NetworkSpeedCtrlHelper.setPieceNum(4096);
        byte[] data = file("a.bin", 10000);

        assertEquals("in/a.bin", put("DEMO", path("a.bin"), "in/a.bin", "T1", "", "0", "0", "0")[0]);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("node/DEMO/in/a.bin")));
        assertEquals("in/b.bin", put("VIRT", path("a.bin"), "in/b.bin", "T1", "", "1", "1", "0")[0]);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("node/DEMO/in/b.bin")));
        String renamed = put("DEMO", path("a.bin"), "in/b.bin", "T1", "", "0", "1", "1")[0];
        assertTrue(renamed.startsWith("in/b.bin.") && renamed.length() > 12, renamed);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("node/DEMO/" + renamed)));
        put("DEMO", path("a.bin"), "x/c.bin", "T1", "SYSB", "1", "0", "0");
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("node/SYSB/x/c.bin")));

        String[] out = get("SYSB", "x/c.bin", path("back/c.bin"), "T1", "1", "1");
        assertEquals("下载成功", out[0]);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("back/c.bin")));
        assertEquals(1, dir.resolve("back").toFile().list().length);
        get("DEMO", "in/a.bin", path("back/a.bin"), "T1", "0", "0");
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("back/a.bin")));
    }

    @Test
    void failedUploadsAndDownloadsPrintAReportPerNode() throws Exception {
        FtsNodeStub node = node("node", "", "", "1.7.0");
        int dead = deadPort();
        file("a.bin", 100);
        config(node.getPort(), "wrong", "127.0.0.1:" + dead, "");
        String[] badPassword = put("DEMO", path("a.bin"), "a.bin", "T1", "", "0", "0", "0");
        assertEquals("null", badPassword[0]);
        assertTrue(badPassword[2].contains(node.getPort() + ",errCode:FTSE1001,errMsg:用户认证失败"), badPassword[2]);
        assertTrue(badPassword[3].contains(dead + ",errCode:FTSE1002"), badPassword[3]);

        config(node.getPort(), "demo123", "", "");
        String[] missing = put("DEMO", path("none.bin"), "a.bin", "T1", "", "0", "0", "0");
        assertEquals("null", missing[0]);
        assertTrue(missing[2].contains("errCode:FTSE0502"), missing[2]);
        String[] noFile = get("DEMO", "none.bin", path("none.bin"), "T1", "0", "0");
        assertEquals("下载失败", noFile[0]);
        assertTrue(noFile[1].contains("errCode:FTSE0502,errMsg:文件不存在"), noFile[1]);

        config(dead, "demo123", "", "");
        assertTrue(put("DEMO", path("a.bin"), "a.bin", "T1", "", "0", "0", "0")[2].contains("errCode:FTSE1002"));

        FtsNodeStub newer = node("node", "", "", "2.0.0");
        config(newer.getPort(), "demo123", "", "");
        MultiFtpGet ftpGet = new MultiFtpGet("DEMO", "a.bin", path("a2.bin"), false, FtpClientConfig.getInstance());
        assertFalse(ftpGet.doGetFile());
        assertEquals("FTSE2009", ftpGet.getReportList().get(0).getErrCode());
        assertTrue(ftpGet.getReportList().get(0).isToUpdateApiVersion());
        assertEquals("2.0.0", ftpGet.getReportList().get(0).getServerApiVersion());
    }

    /** Starts the program, stops the node once part of the file has moved, and gives the program's output. */
    String[] cutOff(FtsNodeStub node, Path watched, Program program) throws Exception {
        NetworkSpeedCtrlHelper.setPieceNum(1024);
        NetworkSpeedCtrlHelper.setSleepTime(20);
        String[][] out = new String[1][];
        Thread transfer = new Thread(() -> {
            try {
                out[0] = run(program);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        transfer.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (sizeOfTemp(watched) < 8192 && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        node.stop();
        transfer.join();
        NetworkSpeedCtrlHelper.setSleepTime(0);
        return out[0];
    }

    static long sizeOfTemp(Path folder) {
        File[] temps = folder.toFile().listFiles((d, n) -> n.endsWith(".dcfstmp"));
        return temps == null || temps.length == 0 ? 0 : temps[0].length();
    }

    @Test
    void cutTransfersResumeWhereTheyStopped() throws Exception {
        byte[] data = file("big.bin", 40000);
        FtsNodeStub first = node("node", "", "", "1.7.0");
        config(first.getPort(), "demo123", "", "");
        Files.createDirectories(dir.resolve("node/DEMO/in"));
        assertEquals("null", cutOff(first, dir.resolve("node/DEMO/in"),
                () -> MultiFtpPutTest.main(new String[] {"DEMO", path("big.bin"), "in/big.bin", "T1", "", "1", "0", "0"}))[0]);
        FtsNodeStub second = node("node", "", "", "1.7.0");
        config(second.getPort(), "demo123", "", "");
        assertEquals("in/big.bin", put("DEMO", path("big.bin"), "in/big.bin", "T1", "", "1", "0", "0")[0]);
        assertTrue(second.getLastPosition() >= 8192, "resumed at " + second.getLastPosition());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("node/DEMO/in/big.bin")));

        Files.createDirectories(dir.resolve("down"));
        assertEquals("下载失败", cutOff(second, dir.resolve("down"),
                () -> MultiFtpGetTest.main(new String[] {"DEMO", "in/big.bin", path("down/big.bin"), "T1", "0", "1"}))[0]);
        assertTrue(new File(path("down/big.bin.dcfscfg")).isFile());
        FtsNodeStub third = node("node", "", "", "1.7.0");
        config(third.getPort(), "demo123", "", "");
        assertEquals("下载成功", get("DEMO", "in/big.bin", path("down/big.bin"), "T1", "0", "1")[0]);
        assertTrue(third.getLastPosition() >= 8192, "resumed at " + third.getLastPosition());
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("down/big.bin")));
        assertEquals(1, dir.resolve("down").toFile().list().length);
    }

    @Test
    void failsOverToOtherNodesAndToTheNodesAFreshListBrings() throws Exception {
        byte[] data = file("node2/DEMO/f.bin", 3000);
        FtsNodeStub holder = node("node2", "", "", "1.7.0");
        FtsNodeStub lister = node("node1", "127.0.0.1:" + holder.getPort(), "V2=DEMO", "1.7.0");
        int dead = deadPort();
        config(dead, "demo123", "127.0.0.1:" + holder.getPort(), "");
        MultiFtpGet direct = new MultiFtpGet("DEMO", "f.bin", path("f1.bin"), false, FtpClientConfig.getInstance());
        assertTrue(direct.doGetFile());
        assertEquals("FTSE1002", direct.getReportList().get(0).getErrCode());
        assertTrue(direct.getReportList().get(1).isSussGetFile());

        config(dead, "demo123", "127.0.0.1:" + lister.getPort(), "");
        String[] out = get("V2", "f.bin", path("f2.bin"), "T1", "0", "0");
        assertEquals("下载成功", out[0]);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("f2.bin")));
    }

    @Test
    void uploadsAFolderWithAndWithoutSubFolders() throws Exception {
        FtsNodeStub node = node("node", "", "", "1.7.0");
        config(node.getPort(), "demo123", "", "");
        byte[] top = file("local/top.txt", 500);
        byte[] deep = file("local/sub/deep.txt", 700);
        new FtpPutDir(path("local"), "flat", "T1", false, 3, FtpClientConfig.getInstance()).doPutFileDir();
        assertArrayEquals(top, Files.readAllBytes(dir.resolve("node/DEMO/flat/top.txt")));
        assertFalse(Files.exists(dir.resolve("node/DEMO/flat/sub")));
        new FtpPutDir(path("local"), "tree", "T1", true, 0, FtpClientConfig.getInstance()).doPutFileDir();
        assertArrayEquals(deep, Files.readAllBytes(dir.resolve("node/DEMO/tree/sub/deep.txt")));
        assertArrayEquals(top, Files.readAllBytes(dir.resolve("node/DEMO/tree/top.txt")));

        FtpClientConfig own = FtpClientConfig.getInstance();
        config(node.getPort(), "wrong", "", "");
        new FtpPutDir(path("local"), "own", "T1", false, 0, own).doPutFileDir();
        assertArrayEquals(top, Files.readAllBytes(dir.resolve("node/DEMO/own/top.txt")));
        assertEquals("FTSE1001", assertThrows(FtpException.class,
                () -> new FtpPutDir(path("local"), "bad", "T1", false, 0, FtpClientConfig.getInstance()).doPutFileDir()).getCode());
    }
}
