package com.velrator.sdk.gm;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;

import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 keys (curve sm2p256v1) from their text form: the private key as the hex of d, the public key
 * as the hex of the uncompressed point (04 || x || y).
 */
public class KeyUtils {

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    public static PrivateKey createPrivateKey(String privateKeyHex) throws Exception {
        BigInteger d = new BigInteger(Utils.patchHexString(privateKeyHex.trim(), 64), 16);
        return KeyFactory.getInstance("EC", "BC").generatePrivate(new ECPrivateKeySpec(d, SM2));
    }

    public static PublicKey createPublicKey(String publicKeyHex) throws Exception {
        byte[] point = Hex.decode(publicKeyHex.trim());
        return KeyFactory.getInstance("EC", "BC").generatePublic(new ECPublicKeySpec(SM2.getCurve().decodePoint(point), SM2));
    }
}
