/*
 * Runs device approval end to end against GatewayStub. ApproveDevService.encry seals a request
 * head with a random key and the stub answers; decry then checks the reply signature and stores
 * the token and keys in the bean's KeyStoreFactory. A reply re-signed with an unrelated key must
 * be rejected before any token is stored. keyPair is public and static so that ConfigFileTest can
 * reuse it for key texts.
 */
package com.velrator.sdk.aes.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.param.ConfigFile;
import com.velrator.sdk.gm.KeyUtils;
import com.velrator.sdk.gm.SM2Utils;
import com.velrator.sdk.gm.Utils;
import com.velrator.sdk.gm.gmnew.SM4Utils;
import com.velrator.sdk.net.HttpApi;
import com.velrator.sdk.net.HttpDataContext;
import com.velrator.stubs.gateway.GatewayStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.spec.ECGenParameterSpec;
import java.util.Map;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ApproveDevServiceTest {

    /**
     * These must equal the CntrKey and SyncKey in the stub's config line, because the stored token
     * map is compared to them.
     */
    static final byte[] CNTR = "cntrkey-12345678".getBytes(StandardCharsets.UTF_8);
    static final byte[] SYNC = "synckey-12345678".getBytes(StandardCharsets.UTF_8);

    @TempDir
    Path dir;

    /** A fresh SM2 key pair as text: private hex, public hex. */
    public static String[] keyPair() {
        try {
            // Safe to repeat on every call: addProvider leaves the provider list unchanged when a
            // provider of the same name is already installed.
            Security.addProvider(new BouncyCastleProvider());
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", "BC");
            generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            KeyPair pair = generator.generateKeyPair();
            // The private scalar is written as hex with toString(16), which drops leading zeros;
            // the public point is written in uncompressed form, 04 followed by x and y.
            return new String[] {((BCECPrivateKey) pair.getPrivate()).getD().toString(16),
                    Hex.toHexString(((BCECPublicKey) pair.getPublic()).getQ().getEncoded(false))};
        } catch (Exception e) {
            // Wraps checked exceptions so the method can be called from static field initializers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Fixed random number, MAC and IP values make the head repeatable; APP_Key must name the
     * configured entry.
     */
    private static SDKRequestHead head(String appKey) {
        SDKRequestHead head = new SDKRequestHead();
        head.setAPP_Key(appKey);
        head.setRndm_Num("rnd-0001");
        head.setMAC_Adr("00-11-22-33-44-55");
        head.setIP_Adr("127.0.0.1");
        return head;
    }

    @Test
    void deviceIsApprovedByThePlatformAndTheTokenStored() throws Exception {
        String[] merchant = keyPair();
        String[] platform = keyPair();
        ConfigFile.apiConfigBeanMap.clear();
        // The config holds key texts, while the stub reads key files, which are written below
        // under the temporary folder.
        ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[{\"appKey\":\"dev-app\",\"platfromPublicKey\":\"" + platform[1]
                + "\",\"merchantPrivateKey\":\"" + merchant[0] + "\"}]}"));
        ApiConfigBean bean = ConfigFile.apiConfigBeanMap.get("dev-app");
        // The stub's line lists the app key, CntrKey, SyncKey and the merchant public key file; it
        // gets the platform private key so it can sign its reply.
        GatewayStub gateway = new GatewayStub(0, Files.write(dir.resolve("p.pri"), platform[0].getBytes()).toString(),
                "dev-app,cntrkey-12345678,synckey-12345678," + Files.write(dir.resolve("m.pub"), merchant[1].getBytes()));
        // Exactly 16 bytes, because it is also used below as an SM4 key to open the reply by hand.
        byte[] randomKey = "random-key-00001".getBytes(StandardCharsets.UTF_8);
        try {
            HttpDataContext context = new HttpDataContext();
            context.setUrl("http://127.0.0.1:" + gateway.getPort() + "/api/approve");
            // encry returns bytes, which are sent as UTF-8 text.
            context.setData(new String(ApproveDevService.encry(bean, head("dev-app"), randomKey, "a".getBytes(), "b".getBytes()),
                    StandardCharsets.UTF_8));
            String reply = new HttpApi().sendData(context).getResultData();

            // Opens ScrtData by hand: Base64-decode, then SM4 in ECB mode under randomKey, giving
            // the plain reply JSON.
            byte[] plain = SM4Utils.decryptData_ECB(randomKey, Utils.decryptByBASE64(JSON.parseObject(reply).getString("ScrtData")));
            // A fresh, unrelated key signs the same plaintext, and the signature is wrapped the
            // way a real ScrtSgn is: Base64 text, SM4-ECB under randomKey, then Base64 again. Only
            // the signing key differs, so any rejection comes from SM2 verification.
            byte[] forgedSign = SM2Utils.signByPrivateKey(plain, KeyUtils.createPrivateKey(keyPair()[0]));
            String forgedReply = JSON.parseObject(reply).fluentPut("ScrtSgn", Utils.encryptByBASE64(SM4Utils.encryptData_ECB(randomKey,
                    Utils.encryptByBASE64(forgedSign).getBytes(StandardCharsets.UTF_8)))).toJSONString();
            // The forged reply must fail as CHERSA_ERROR and leave the token map null, so a bad
            // reply stores nothing.
            assertEquals(SDKExceptionEnums.CHERSA_ERROR, assertThrows(SDKException.class,
                    () -> ApproveDevService.decryString(bean, forgedReply, randomKey, null, null)).getExceptionEnums());
            assertNull(bean.getKeyStoreFactory().getTokenMap());

            // The untouched reply goes through the byte-array variant, decry.
            ApproveDevService.decry(bean, reply.getBytes(StandardCharsets.UTF_8), randomKey, null, null);
            Map<String, Object> token = bean.getKeyStoreFactory().getTokenMap();
            // The stored APP_Token must equal the one inside the reply's Data, and CntrKey and
            // SyncKey must match the stub's configured values as bytes.
            assertEquals(JSON.parseObject(new String(plain, StandardCharsets.UTF_8)).getJSONObject("Data").getString("APP_Token"),
                    token.get("APP_Token"));
            assertArrayEquals(CNTR, (byte[]) token.get("CntrKey"));
            assertArrayEquals(SYNC, (byte[]) token.get("SyncKey"));
            // The token's own expirein and updatetime must pass the validity check right after
            // approval.
            assertTrue(bean.getKeyStoreFactory().checkTokenVaild((String) token.get("expirein"), (String) token.get("updatetime")));
        } finally {
            gateway.stop();
        }
    }
}
