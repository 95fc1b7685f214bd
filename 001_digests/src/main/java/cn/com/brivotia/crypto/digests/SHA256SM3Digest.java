/*
 * Computes a 64-byte combined hash by sending every input byte to both a SHA-256 and an SM3 digest
 * and joining their outputs. The update methods fan input out to both wrapped digests, and doFinal
 * writes their two results side by side.
 */
package cn.com.brivotia.crypto.digests;

public class SHA256SM3Digest extends GeneralDigest
{
    /**
     * The 32-byte SHA-256 result plus the 32-byte SM3 result gives 64.
     */
    private static final int DIGESTLENGTH = 64;

    private SHA256Digest sha256 = new SHA256Digest();
    private SM3Digest sm3 = new SM3Digest();

    public SHA256SM3Digest()
    {
        sha256.reset();
        sm3.reset();
    }

    public SHA256SM3Digest(SHA256SM3Digest t)
    {
        // The wrapped digests are rebuilt from t's, so the copy carries on from the input t has
        // already seen.
        sha256 = new SHA256Digest(t.sha256);
        sm3 = new SM3Digest(t.sm3);

    }

    @Override
    public String getAlgorithmName()
    {
        return "SHA256SM3";
    }

    @Override
    public int getDigestSize()
    {
        return DIGESTLENGTH;
    }

    @Override
    public final void update(byte[] b, int off, int len)
    {
        // Both digests get the same bytes in the same order, so each half hashes identical input.
        sha256.update(b, off, len);
        sm3.update(b, off, len);
    }

    @Override
    public final void update(byte b)
    {
        sha256.update(b);
        sm3.update(b);
    }

    // Both wrapped digests start again from no input.
    @Override
    public void reset()
    {
        sha256.reset();
        sm3.reset();
    }

    // Output is the 32-byte SHA-256 digest followed by the 32-byte SM3 digest.
    @Override
    public int doFinal(byte[] out, int outOff)
    {
        sha256.doFinal(out, outOff);
        // The out array needs 64 bytes from outOff; with outOff 0, SHA-256 fills bytes 0 to 31 and
        // SM3 fills 32 to 63.
        sm3.doFinal(out, outOff + 32);

        return DIGESTLENGTH;
    }

    // Block processing is done by the wrapped digests.
    protected void processWord(byte[] in, int inOff)
    {

    }

    @Override
    protected void processLength(long bitLength)
    {

    }

    @Override
    protected void processBlock()
    {

    }
}
