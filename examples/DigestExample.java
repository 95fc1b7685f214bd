/*
 * For each argument, a new digest object takes the UTF-8 bytes in a single update, and doFinal
 * writes getDigestSize bytes into out, which are printed as hex.
 */
import cn.com.brivotia.crypto.digests.SHA256SM3Digest;
import java.nio.charset.StandardCharsets;

/** Prints the SHA256SM3 digest (SHA-256 then SM3, 64 bytes in hex) of each argument. */
public class DigestExample {
    public static void main(String[] args) {
        for (String text : args) {
            byte[] in = text.getBytes(StandardCharsets.UTF_8);
            // A new instance per argument, so no state carries over from one text to the next.
            SHA256SM3Digest digest = new SHA256SM3Digest();
            digest.update(in, 0, in.length);
            byte[] out = new byte[digest.getDigestSize()];
            digest.doFinal(out, 0);
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                // %02x treats the byte as unsigned and keeps a leading zero, so each byte gives
                // exactly two characters.
                hex.append(String.format("%02x", b));
            }
            System.out.println(text + " -> " + hex);
        }
    }
}
