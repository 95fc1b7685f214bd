/*
 * Tests FtsFile, which reads a file piece by piece on the sender side and writes it on the
 * receiver side through a temp file, a .dcfscfg properties file and an MD5 kept as data passes.
 * The copy helper carries a FileMsgBean from one side to the other in order, so the order is
 * always open, read and write pieces, save properties, then check or finish. Other tests cover
 * refusing a wrong MD5, resuming from a saved position with the digest rebuilt on both sides,
 * locking, renaming over existing files and cleaning up partial transfers.
 */
package com.velrator.file.common.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.file.common.error.FtpException;
import com.velrator.file.common.msg.FileMsgBean;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtsFileTest {

    /**
     * Piece size in bytes, used both as the bean's piece size and as each read buffer.
     */
    static final int PIECE = 4096;

    @TempDir
    Path dir;

    /**
     * Seeding Random with the size makes content repeatable; the first half is all 'a' so the
     * compressed runs have something to shrink, and the second half stays random.
     */
    private byte[] content(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        for (int i = 0; i < size / 2; i++) {
            data[i] = 'a';
        }
        return data;
    }

    /** Copies source into target piece by piece; returns the sender's MD5. */
    private static String copy(FtsFile source, FtsFile target, String compress, int firstPiece) throws Exception {
        FileMsgBean bean = new FileMsgBean();
        bean.setPieceNum(PIECE);
        for (int index = firstPiece; !bean.isLastPiece(); index++) {
            bean.setFileIndex(index);
            bean.setFileCont(new byte[PIECE]);
            bean.setCompressFlag(compress);
            source.read(bean);
            target.write(bean);
            target.saveFileProperties(false);
        }
        // The MD5 in the bean after the last read covers the whole source file.
        return bean.getMd5();
    }

    @Test
    void piecesReadAndWrittenGiveTheSameFileAndMd5() throws Exception {
        // 3 × 4096 + 100 = 12388 bytes gives three full pieces and a fourth of 100 bytes, which
        // tests the short last piece.
        byte[] data = content(PIECE * 3 + 100);
        Path src = Files.write(dir.resolve("src.bin"), data);
        // The same copy is run with no compression and with each named codec; each run opens fresh
        // FtsFile objects.
        for (String compress : new String[] {null, "gzip", "snappy"}) {
            FtsFile source = new FtsFile(src.toString(), FtsFile.CLIENT);
            source.openForRead(0);
            Path dst = dir.resolve("dst-" + compress);
            FtsFile target = new FtsFile(dst.toString(), FtsFile.SERVER, new FileMsgBean(), null);
            target.openForWrite(0);
            String md5 = copy(source, target, compress, 1);
            source.close();
            // The expected value is the JDK MD5 as 32 lower-case hex digits, zero-padded by %032x.
            assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data))), md5);
            // Finishing with the MD5 removes the properties file, while checkMd5 followed by
            // finish() leaves it in place.
            if (compress == null) {
                target.finish(md5);
                assertFalse(new File(dst + ".dcfscfg").exists());
            } else {
                assertTrue(target.checkMd5(md5));
                target.finish();
                assertTrue(new File(dst + ".dcfscfg").exists());
            }
            assertArrayEquals(data, Files.readAllBytes(dst));
        }
    }

    @Test
    void aWrongMd5IsRefusedAndFinishNeedsACheckedOne() throws Exception {
        // PIECE + 1 bytes gives one full piece and a one-byte last piece.
        Path src = Files.write(dir.resolve("a.bin"), content(PIECE + 1));
        FtsFile[] targets = new FtsFile[2];
        for (int i = 0; i < 2; i++) {
            FtsFile source = new FtsFile(src.toString(), FtsFile.CLIENT);
            source.openForRead(0);
            // Both targets write to the same b.bin with an empty temp-file name, so nothing
            // reaches that path unless a finish succeeds.
            targets[i] = new FtsFile(dir.resolve("b.bin").toString(), FtsFile.CLIENT, new FileMsgBean(), "");
            targets[i].openForWrite(0);
            copy(source, targets[i], null, 1);
        }
        // finish() without an MD5 checked first fails with FTSE3012, and a wrong MD5 fails with
        // FTSE0508 whether passed to finish or to checkMd5.
        assertEquals("FTSE3012", assertThrows(FtpException.class, targets[0]::finish).getCode());
        assertEquals("FTSE0508", assertThrows(FtpException.class, () -> targets[0].finish("0")).getCode());
        assertEquals("FTSE0508", assertThrows(FtpException.class, () -> targets[1].checkMd5("0")).getCode());
        // After the failed finishes the target file has not been created.
        assertFalse(Files.exists(dir.resolve("b.bin")));
    }

    @Test
    void resumingAtTheSavedPositionGivesTheSameMd5() throws Exception {
        byte[] data = content(PIECE * 4);
        Path src = Files.write(dir.resolve("r.bin"), data);
        String dst = dir.resolve("r-copy.bin").toString();
        FtsFile source = new FtsFile(src.toString(), FtsFile.CLIENT);
        source.openForRead(0);
        FtsFile first = new FtsFile(dst, FtsFile.SERVER, new FileMsgBean(), null);
        first.openForWrite(0);
        FileMsgBean bean = new FileMsgBean();
        bean.setPieceNum(PIECE);
        // Only pieces 1 and 2 are sent, stopping at 2 × 4096 = 8192 bytes.
        for (int index = 1; index <= 2; index++) {
            bean.setFileIndex(index);
            bean.setFileCont(new byte[PIECE]);
            source.read(bean);
            first.write(bean);
        }
        // Properties are first saved under a longer temp name, then saved again with true under
        // the real one, so the later, shorter save has to replace the file's content entirely.
        first.setPropTmpFile(first.getTmpFileName() + ".with.an.older.longer.name");
        first.saveFileProperties(false);
        first.setPropTmpFile(first.getTmpFileName());
        first.saveFileProperties(true);
        first.close();
        source.close();

        FtsFile again = new FtsFile(dst, FtsFile.SERVER);
        again.loadFileProperties();
        assertEquals(2L * PIECE, again.getPropPosition());
        // The older, longer name must not remain in the properties file.
        assertFalse(new String(Files.readAllBytes(Paths.get(dst + ".dcfscfg")), "ISO-8859-1").contains("older.longer.name"));
        FtsFile resumed = new FtsFile(dst, FtsFile.SERVER, new FileMsgBean(), again.getPropTmpFile());
        // Asking for 8192 + 999999 gives back 8192, since the start cannot pass the bytes already
        // written.
        long position = resumed.openForWrite(again.getPropPosition() + 999999);
        assertEquals(2L * PIECE, position);
        // Both sides rebuild their running MD5 up to the resume point, so the final digest covers
        // the bytes sent before the pause.
        resumed.reMd5ForWrite(position);
        FtsFile reader = new FtsFile(src.toString(), FtsFile.CLIENT);
        reader.openForRead(0);
        reader.reMd5ForRead(position);
        // Copying resumes at piece 3, right after the two pieces already written.
        String md5 = copy(reader, resumed, null, 3);
        resumed.finish(md5);
        assertArrayEquals(data, Files.readAllBytes(Paths.get(dst)));
    }

    @Test
    void lockRenameAndCleanUp() throws Exception {
        String name = dir.resolve("l.bin").toString();
        Files.write(Paths.get(name), new byte[] {1});
        FtsFile locked = new FtsFile(name, FtsFile.SERVER);
        // While one FtsFile holds the lock, a second on the same file cannot take it.
        assertTrue(locked.lock());
        assertFalse(new FtsFile(name, FtsFile.SERVER).lock());
        locked.unlock();
        // unlock deletes the .dcfslock marker file.
        assertFalse(new File(name + ".dcfslock").exists());

        // new.bin and new.bin_bak.cfg already exist, so renameFile has to move them aside before
        // putting the file and its properties in their place.
        Files.write(dir.resolve("new.bin"), new byte[] {9});
        Files.write(dir.resolve("new.bin_bak.cfg"), new byte[] {8});
        Files.write(Paths.get(name + ".dcfscfg"), new byte[] {7});
        new FtsFile(name, "new.bin", FtsFile.SERVER).renameFile();
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(dir.resolve("new.bin")));
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(dir.resolve("new.bin_bak.cfg")));
        String[] backups = dir.toFile().list((d, n) -> n.endsWith(".bak"));
        // The two files that were replaced remain as exactly two .bak backups.
        assertEquals(2, backups.length);

        FtsFile partial = new FtsFile(name, FtsFile.SERVER, new FileMsgBean(), null);
        partial.openForWrite(0);
        // Writes two raw bytes and saves properties without finishing, which leaves a partial
        // transfer behind.
        partial.write(new byte[] {1, 2});
        partial.saveFileProperties(false);
        partial.close();
        assertTrue(partial.getTmpFile().exists());
        // deleteCfgTmp removes both the temp data file and the properties file of a transfer that
        // will not be finished.
        partial.deleteCfgTmp();
        assertFalse(partial.getTmpFile().exists() || partial.getCfgFile().exists());
    }
}
