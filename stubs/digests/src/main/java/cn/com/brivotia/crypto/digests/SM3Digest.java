// Stand-in for the outside cn.com.brivotia.crypto.digests.SM3Digest: BouncyCastle's SM3 does the
// work.
package cn.com.brivotia.crypto.digests;

public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest
{
    public SM3Digest()
    {
    }

    public SM3Digest(SM3Digest t)
    {
        super(t);
    }
}
