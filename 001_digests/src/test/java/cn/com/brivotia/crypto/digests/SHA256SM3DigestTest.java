/*
 * Checks that SHA256SM3Digest yields 64 bytes, with the SHA-256 of the input in bytes 0–31 and its
 * SM3 in bytes 32–63. It also checks that feeding the digest byte by byte, copying it or resetting
 * it gives the same result as hashing the same bytes in one call. Each test builds fresh digests,
 * feeds them, and compares their outputs through finish.
 */
package cn.com.brivotia.crypto.digests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

class SHA256SM3DigestTest {

    /**
     * Expected hex of the second half of the output for input "abc"; the first half is checked
     * against the platform SHA-256 instead.
     */
    private static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

    /**
     * Sizes the output from getDigestSize and asserts that doFinal reports 64 written bytes, so
     * every test that finishes a digest also checks the output length.
     */
    private static byte[] finish(SHA256SM3Digest digest) {
        byte[] out = new byte[digest.getDigestSize()];
        assertEquals(64, digest.doFinal(out, 0));
        return out;
    }

    @Test
    void outputIsSha256ThenSm3OfTheSameBytes() throws Exception {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        SHA256SM3Digest digest = new SHA256SM3Digest();
        digest.update(abc, 0, abc.length);
        byte[] out = finish(digest);

        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(abc), Arrays.copyOfRange(out, 0, 32));
        assertEquals(SM3_ABC, Hex.toHexString(Arrays.copyOfRange(out, 32, 64)));
    }

    @Test
    void byteByByteAndOffsetUpdatesAgree() {
        // Bytes 2..4 of "xxabcyy" are "abc", so both the byte-at-a-time loop and the offset update
        // (offset 2, length 3) must hash exactly "abc".
        byte[] data = "xxabcyy".getBytes(StandardCharsets.US_ASCII);
        SHA256SM3Digest bytes = new SHA256SM3Digest();
        for (int i = 2; i < 5; i++) {
            bytes.update(data[i]);
        }
        SHA256SM3Digest range = new SHA256SM3Digest();
        range.update(data, 2, 3);

        byte[] out = finish(bytes);
        assertArrayEquals(out, finish(range));
        assertEquals(SM3_ABC, Hex.toHexString(Arrays.copyOfRange(out, 32, 64)));
    }

    @Test
    void copyCarriesARunningDigestOnWithoutSharingState() {
        SHA256SM3Digest original = new SHA256SM3Digest();
        original.update((byte) 'a');
        // The copy starts from the state after 'a'; then the copy gets "bc" and the original gets
        // "z", so they must equal fresh digests of "abc" and "az", which fails if the two share
        // state.
        SHA256SM3Digest copy = new SHA256SM3Digest(original);
        copy.update(new byte[] {'b', 'c'}, 0, 2);
        original.update((byte) 'z');

        SHA256SM3Digest abc = new SHA256SM3Digest();
        abc.update(new byte[] {'a', 'b', 'c'}, 0, 3);
        SHA256SM3Digest az = new SHA256SM3Digest();
        az.update(new byte[] {'a', 'z'}, 0, 2);

        assertArrayEquals(finish(abc), finish(copy));
        assertArrayEquals(finish(az), finish(original));
    }

    @Test
    void resetDropsTheInputSoFar() {
        SHA256SM3Digest digest = new SHA256SM3Digest();
        digest.update(new byte[] {'x', 'y'}, 0, 2);
        // After reset only "abc" may count; leftover "xy" would change the output.
        digest.reset();
        digest.update(new byte[] {'a', 'b', 'c'}, 0, 3);
        SHA256SM3Digest abc = new SHA256SM3Digest();
        abc.update(new byte[] {'a', 'b', 'c'}, 0, 3);

        assertArrayEquals(finish(abc), finish(digest));
    }
}
