/*
 * Loads the merchant private key and the platform public key once, in the constructor, and then
 * only hands them out. The certed flag picks the loader: SM2 hex texts through KeyUtils, or a
 * PKCS12 store plus an X.509 certificate through the BouncyCastle provider. Any loading failure is
 * logged and raised as a single SDKException code, so callers see only INITIALIZE_KEYSTORE_ERROR
 * and the cause is only in the log.
 */
package com.velrator.sdk.aes.param;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.utils.FileUtils;
import com.velrator.sdk.gm.KeyUtils;
import com.velrator.system.logging.LoggerManager;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The merchant's private key and the platform's public key, read from the files the config names.
 * Platform mode reads SM2 key texts (KeyUtils); certificate mode reads the merchant key and
 * certificate from a PKCS12 file and the platform key from its X.509 certificate.
 */
public class KeyStoreFactory {

    static {
        // Registers BouncyCastle before any instance is built, because the key store and
        // certificate factory below are requested by the provider name "BC".
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Set by whichever loader runs; the constructor returns only when both keys are set, except
     * where a loader leaves one null without throwing.
     */
    private PrivateKey merchantPrivatekey;
    private PublicKey openPublicKey;
    /** 证书模式下商户证书序列号 */
    private String merchantSerialNo;
    /**
     * Never set by the constructor, so it is null until setTokenMap is called.
     */
    private Map<String, Object> tokenMap;

    public KeyStoreFactory(boolean certed, String merchantPrivateKeyPath, String merchantPrivateKeyPwd,
            String plateformPublicKeyPath) throws SDKException {
        // Both paths go to FileUtils.isExist before the try, so whatever that call throws is not
        // turned into INITIALIZE_KEYSTORE_ERROR.
        FileUtils.isExist(merchantPrivateKeyPath);
        FileUtils.isExist(plateformPublicKeyPath);
        try {
            if (certed) {
                loadCertificates(merchantPrivateKeyPath, merchantPrivateKeyPwd, plateformPublicKeyPath);
            } else {
                this.merchantPrivatekey = KeyUtils.createPrivateKey(FileUtils.readTxtFile(merchantPrivateKeyPath));
                this.openPublicKey = KeyUtils.createPublicKey(FileUtils.readTxtFile(plateformPublicKeyPath));
            }
        } catch (Exception e) {
            LoggerManager.nbsdkLogger.error("构建公私钥异常", e);
            throw new SDKException(SDKExceptionEnums.INITIALIZE_KEYSTORE_ERROR);
        }
    }

    /**
     * The one password both opens the PKCS12 file and unlocks its private-key entry.
     */
    private void loadCertificates(String pfxPath, String pwd, String certPath) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(Constants.KEYSTORE_TYPE_PKCS12, "BC");
        try (InputStream in = new FileInputStream(pfxPath)) {
            keyStore.load(in, pwd.toCharArray());
        }
        // Takes the first alias that holds a key, in the store's own alias order, and ignores
        // certificate-only entries; with several key entries only the first counts.
        for (Enumeration<String> aliases = keyStore.aliases(); aliases.hasMoreElements();) {
            String alias = aliases.nextElement();
            if (keyStore.isKeyEntry(alias)) {
                this.merchantPrivatekey = (PrivateKey) keyStore.getKey(alias, pwd.toCharArray());
                // Serial in lower-case hex with no leading zeros, for example serial 255 becomes
                // "ff".
                this.merchantSerialNo = ((X509Certificate) keyStore.getCertificate(alias)).getSerialNumber().toString(16);
                break;
            }
        }
        // A store with no key entry leaves the key null, and this throw stops a factory without a
        // usable merchant key.
        if (this.merchantPrivatekey == null) {
            throw new IllegalArgumentException("no private key in " + pfxPath);
        }
        try (InputStream in = new FileInputStream(certPath)) {
            // Only the public key of the platform certificate is kept; the certificate itself is
            // not stored.
            this.openPublicKey = CertificateFactory.getInstance("X.509", "BC").generateCertificate(in).getPublicKey();
        }
    }

    public String getMerchantSerialNo() {
        return merchantSerialNo;
    }

    public PrivateKey getmerchantPrivatekey() {
        return merchantPrivatekey;
    }

    public PublicKey getOpenPublicKey() {
        return openPublicKey;
    }

    public Map<String, Object> getTokenMap() {
        return tokenMap;
    }

    public void setTokenMap(Map<String, Object> tokenMap) {
        this.tokenMap = tokenMap;
    }
}
