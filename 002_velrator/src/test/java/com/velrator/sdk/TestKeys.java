/*
 * Builds SM2 test material with Bouncy Castle. Each instance generates a fresh key pair on the
 * sm2p256v1 curve and can render it as hex text, a one-day self-signed SM3withSM2 certificate, a
 * PKCS#12 file or a DER certificate file. The static bean helper writes two instances' key texts
 * into a directory and wires them into an ApiConfigBean, so service tests get working keys without
 * fixed key files.
 */
package com.velrator.sdk;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.encoders.Hex;

/** SM2 key pairs, their text form, and certificate files, made for the tests. */
public final class TestKeys {

    static {
        // Registers the provider once, when the class loads; every getInstance call below names
        // "BC" and would fail without it.
        java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
    }

    public final KeyPair pair;

    public TestKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        pair = generator.generateKeyPair();
    }

    public String privateHex() {
        // Gives the private scalar in base 16 without leading zeros, so the text can be shorter
        // than 64 digits.
        return ((BCECPrivateKey) pair.getPrivate()).getD().toString(16);
    }

    public String publicHex() {
        // Uses the uncompressed point encoding: a 04 byte followed by X and Y, which is 65 bytes
        // or 130 hex digits on this curve.
        return Hex.toHexString(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(false));
    }

    public X509Certificate certificate(BigInteger serial) throws Exception {
        X500Name name = new X500Name("CN=test");
        Date now = new Date();
        // Subject and issuer are both CN=test, and the certificate is signed with its own private
        // key; 86400000 ms gives one day of validity from now.
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(new JcaX509v3CertificateBuilder(name,
                serial, now, new Date(now.getTime() + 86400000L), name, pair.getPublic())
                .build(new JcaContentSignerBuilder("SM3withSM2").setProvider("BC").build(pair.getPrivate())));
    }

    public static Path text(Path file, String text) throws Exception {
        return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    public Path pkcs12(Path file, String password, BigInteger serial) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12", "BC");
        // Loading from null gives an empty store that is ready to take entries.
        store.load(null, null);
        // The same password protects both the key entry and the file, and the chain holds the
        // single self-signed certificate with the given serial.
        store.setKeyEntry("key", pair.getPrivate(), password.toCharArray(), new Certificate[] {certificate(serial)});
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            store.store(out, password.toCharArray());
        }
        return file;
    }

    public Path certificateFile(Path file) throws Exception {
        return Files.write(file, certificate(BigInteger.ONE).getEncoded());
    }

    /** A platform-mode config whose key store holds own's private key and other's public key. */
    public static com.velrator.sdk.aes.param.ApiConfigBean bean(Path dir, TestKeys own, TestKeys other) throws Exception {
        com.velrator.sdk.aes.param.ApiConfigBean bean = new com.velrator.sdk.aes.param.ApiConfigBean();
        bean.setAppKey("app");
        bean.setCertModesc("java");
        // Each key's hashCode goes into its file name so files stay per instance in a shared
        // directory, and the own and other prefixes keep them apart even when both arguments are
        // the same object.
        bean.setKeyStoreFactory(new com.velrator.sdk.aes.param.KeyStoreFactory(false,
                text(dir.resolve("own" + own.hashCode()), own.privateHex()).toString(), "pwd",
                text(dir.resolve("other" + other.hashCode()), other.publicHex()).toString()));
        return bean;
    }
}
