// Stand-in for the outside cn.com.brivotia.crypto.digests.GeneralDigest: the members that
// SHA256SM3Digest overrides.
package cn.com.brivotia.crypto.digests;

public abstract class GeneralDigest
{
    public abstract String getAlgorithmName();

    public abstract int getDigestSize();

    public abstract void update(byte in);

    public abstract void update(byte[] in, int inOff, int len);

    public abstract int doFinal(byte[] out, int outOff);

    // This stand-in keeps no state of its own to clear.
    public void reset()
    {
    }

    protected abstract void processWord(byte[] in, int inOff);

    protected abstract void processLength(long bitLength);

    protected abstract void processBlock();
}
