/*
 * Tests DataApi round trips in both certed modes. First, one config seals and opens its own text.
 * Then a platform config seals messages that a merchant config, built from the swapped key pairs,
 * must open. Three fixed 16-byte ASCII keys serve as key material. Tampered input must fail: a
 * wrong key gives DECRY_ERROR, a self-sealed message gives BadPaddingException, and a signature
 * taken from another message gives SDKException.
 */
package com.velrator.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrator.sdk.TestKeys;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.service.CommonSecurityService;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import javax.crypto.BadPaddingException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataApiTest {

    static final byte[] K1 = "k1k1k1k1k1k1k1k1".getBytes(StandardCharsets.US_ASCII);
    static final byte[] K2 = "k2k2k2k2k2k2k2k2".getBytes(StandardCharsets.US_ASCII);
    static final byte[] K3 = "k3k3k3k3k3k3k3k3".getBytes(StandardCharsets.US_ASCII);

    @TempDir
    Path dir;

    final DataApi api = new DataApi();

    private ApiConfigBean bean(TestKeys own, TestKeys other, boolean certed) throws Exception {
        ApiConfigBean bean = TestKeys.bean(dir, own, other);
        bean.setCerted(certed);
        return bean;
    }

    @Test
    void encryptThenDecryptInBothModes() throws Exception {
        TestKeys keys = new TestKeys();
        // Each check runs once with certed false and once with true; both settings must give the
        // same round trip.
        for (boolean certed : new boolean[] {false, true}) {
            ApiConfigBean bean = bean(keys, keys, certed);
            String sealed = api.encrypt(bean, "{\"a\":\"甲\"}", K1, K2, K3);
            // The Chinese character checks that non-ASCII text survives sealing and opening.
            assertEquals("{\"a\":\"甲\"}", api.decrypt(bean, sealed, K1, K2));
            // Opening with K3 in place of K2 must fail as DECRY_ERROR rather than return wrong
            // text.
            SDKException e = assertThrows(SDKException.class, () -> api.decrypt(bean, sealed, K1, K3));
            assertEquals(SDKExceptionEnums.DECRY_ERROR, e.getExceptionEnums());
        }
    }

    @Test
    void messagesFromThePlatformComeBackClearAndTamperedOnesFail() throws Exception {
        TestKeys merchantKeys = new TestKeys();
        TestKeys platformKeys = new TestKeys();
        for (boolean certed : new boolean[] {false, true}) {
            // The two configs use swapped key sets, so each side's own keys are the other side's
            // counterpart keys.
            ApiConfigBean merchant = bean(merchantKeys, platformKeys, certed);
            ApiConfigBean platform = bean(platformKeys, merchantKeys, certed);

            // The JSON object from encryService is turned into text with toString, the form
            // decryptForBack reads.
            String fromPlatform = CommonSecurityService.encryService(platform, "{\"notify\":\"paid\"}", K1).toString();
            assertEquals("{\"notify\":\"paid\"}", api.decryptForBack(merchant, fromPlatform));
            String back = api.encryptForBack(platform, "{\"notify\":\"again\"}", K2);
            assertEquals("{\"notify\":\"again\"}", api.decryptForBack(merchant, back));

            // A message the merchant seals with its own config cannot be opened as if it came from
            // the platform; the failure surfaces as BadPaddingException from the cipher, not as
            // SDKException.
            JSONObject forged = JSON.parseObject(api.encryptForBack(merchant, "{\"notify\":\"paid\"}", K1));
            assertThrows(BadPaddingException.class, () -> api.decryptForBack(merchant, forged.toJSONString()));
            JSONObject swapped = JSON.parseObject(back);
            // Moving the ScrtSgn of a different message onto back leaves the sealed data intact
            // but the signature mismatched, which must raise SDKException.
            swapped.put("ScrtSgn", JSON.parseObject(fromPlatform).getString("ScrtSgn"));
            assertThrows(SDKException.class, () -> api.decryptForBack(merchant, swapped.toJSONString()));
        }
    }
}
