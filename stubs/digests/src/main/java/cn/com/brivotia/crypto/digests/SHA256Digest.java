// Stand-in for the outside cn.com.brivotia.crypto.digests.SHA256Digest: BouncyCastle's SHA-256 does
// the work.
package cn.com.brivotia.crypto.digests;

public class SHA256Digest extends org.bouncycastle.crypto.digests.SHA256Digest
{
    public SHA256Digest()
    {
    }

    public SHA256Digest(SHA256Digest t)
    {
        super(t);
    }
}
