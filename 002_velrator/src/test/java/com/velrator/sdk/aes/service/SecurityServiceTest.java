/*
 * Round-trips frames through CommonSecurityService in two modes, the GM mode of the WithStr
 * methods and the certificate mode, using fixed 16-byte values so the encrypted output is
 * repeatable. When the head code is 000000, decrypting a reply maps the system response code and
 * description into Txn_Rsp_Cd_Dsc and Txn_Rsp_Inf. Some plain frames pass through untouched, and a
 * changed signature is rejected. Two further tests open a request sealed for the platform with SM2
 * and SM4, and check how PackHeadService fills a request head from an ApiConfigBean and how
 * CoverHeadService wraps it with data.
 */
package com.velrator.sdk.aes.service;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.TestKeys;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.gm.SM2Utils;
import com.velrator.sdk.gm.Utils;
import com.velrator.sdk.gm.gmnew.SM4Utils;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecurityServiceTest {

    /**
     * Each of the three values is 16 ASCII bytes, the size of an SM4 key.
     */
    static final byte[] RANDOM = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    static final byte[] CNTR = "cntrcntrcntrcntr".getBytes(StandardCharsets.US_ASCII);
    static final byte[] SYNC = "syncsyncsyncsync".getBytes(StandardCharsets.US_ASCII);
    /**
     * A reply whose Head carries 000000 together with SYS_RESP_CODE and SYS_RESP_DESC, and whose
     * Data has a null field to check that nulls survive the round trip.
     */
    static final String REPLY = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"000000\",\"SYS_RESP_CODE\":\"BIZ001\",\"SYS_RESP_DESC\":\"done\"},"
            + "\"Data\":{\"amount\":\"1.00\",\"memo\":null}}";

    @TempDir
    Path dir;

    @Test
    void gmModeRoundTripMovesTheSystemCodes() throws Exception {
        String sent = new String(CommonSecurityService.encryServiceWithStr(REPLY, RANDOM, CNTR, SYNC), StandardCharsets.UTF_8);
        JSONObject frame = JSON.parseObject(sent);
        // ScrtKey holds RANDOM encrypted with SM4 in ECB mode under SYNC, then Base64-encoded.
        assertArrayEquals(RANDOM, SM4Utils.decryptData_ECB(SYNC, Utils.decryptByBASE64(frame.getString("ScrtKey"))));
        assertEquals(REPLY, CommonSecurityService.decryStringWithStr(sent, RANDOM, CNTR));

        Map<String, Object> result = CommonSecurityService.decryServiceWithStr(sent.getBytes(StandardCharsets.UTF_8), RANDOM, CNTR);
        // With 000000 in the head, SYS_RESP_CODE replaces Txn_Rsp_Cd_Dsc, SYS_RESP_DESC becomes
        // Txn_Rsp_Inf, and both system fields are dropped; memo stays as an explicit null.
        assertEquals("{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"BIZ001\",\"Txn_Rsp_Inf\":\"done\"},\"Data\":{\"amount\":\"1.00\",\"memo\":null}}",
                result.get("respValue"));
        assertEquals(false, result.get("dev"));
        // The same inputs give the same text, so the frame carries no per-call randomness.
        assertEquals(sent, CommonSecurityService.encryStringWithStr(REPLY.getBytes(StandardCharsets.UTF_8), RANDOM, CNTR, SYNC));
    }

    @Test
    void aChangedSignatureIsRejected() throws Exception {
        JSONObject frame = JSON.parseObject(CommonSecurityService.encryStringWithStr(REPLY.getBytes(StandardCharsets.UTF_8), RANDOM, CNTR, SYNC));
        byte[] sign = Utils.decryptByBASE64(frame.getString("ScrtSgn"));
        // Flipping one bit of the decoded signature is enough; both the GM and the certificate
        // decrypt paths refuse it with CHERSA_ERROR.
        sign[0] ^= 1;
        frame.put("ScrtSgn", Utils.encryptByBASE64(sign));

        SDKException gm = assertThrows(SDKException.class, () -> CommonSecurityService.decryStringWithStr(frame.toJSONString(), RANDOM, CNTR));
        assertEquals(SDKExceptionEnums.CHERSA_ERROR, gm.getExceptionEnums());
        SDKException cfca = assertThrows(SDKException.class, () -> CommonSecurityService.decryString(frame.toJSONString(), RANDOM, CNTR));
        assertEquals(SDKExceptionEnums.CHERSA_ERROR, cfca.getExceptionEnums());
    }

    @Test
    void tokenCodesPassAndMarkTheDevice() throws Exception {
        String invalid = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"OPN0100003\",\"Txn_Rsp_Inf\":\"token\"},\"Data\":{}}";
        // A plain frame carrying OPN0100003 comes back as the very same String object, without
        // decryption.
        assertSame(invalid, CommonSecurityService.decryStringWithStr(invalid, RANDOM, CNTR));
        assertSame(invalid, CommonSecurityService.decryString(invalid, RANDOM, CNTR));
        // The String overload of decryServiceWithStr marks such a reply with dev set to true.
        Map<String, Object> result = CommonSecurityService.decryServiceWithStr(invalid, RANDOM, CNTR);
        assertEquals(true, result.get("dev"));
        assertEquals("{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"OPN0100003\",\"Txn_Rsp_Inf\":\"token\"},\"Data\":{}}", result.get("respValue"));

        // OPN0100014 in an encrypted reply also sets dev, and the system code is still mapped into
        // Txn_Rsp_Cd_Dsc.
        String near = REPLY.replace("000000", "OPN0100014");
        Map<String, Object> nearResult = CommonSecurityService.decryServiceWithStr(
                CommonSecurityService.encryStringWithStr(near.getBytes(StandardCharsets.UTF_8), RANDOM, CNTR, SYNC), RANDOM, CNTR);
        assertEquals(true, nearResult.get("dev"));
        assertTrue(((String) nearResult.get("respValue")).contains("\"Txn_Rsp_Cd_Dsc\":\"BIZ001\""));
        String failed = REPLY.replace("000000", "ERR999");
        Map<String, Object> failedResult = CommonSecurityService.decryServiceWithStr(
                CommonSecurityService.encryStringWithStr(failed.getBytes(StandardCharsets.UTF_8), RANDOM, CNTR, SYNC), RANDOM, CNTR);
        // With ERR999, the head keeps only Txn_Rsp_Cd_Dsc, and the system fields are dropped
        // without being mapped.
        assertEquals("{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"ERR999\"},\"Data\":{\"amount\":\"1.00\",\"memo\":null}}", failedResult.get("respValue"));
    }

    @Test
    void certificateModeRoundTrips() throws Exception {
        byte[] sent = CommonSecurityService.encryService(REPLY, RANDOM, CNTR, SYNC);
        // The byte form and the String form of certificate-mode encryption give the same text.
        assertEquals(new String(sent, StandardCharsets.UTF_8), CommonSecurityService.encryServiceString(REPLY, RANDOM, CNTR, SYNC));
        assertEquals(REPLY, CommonSecurityService.decryString(new String(sent, StandardCharsets.UTF_8), RANDOM, CNTR));
        String expected = "{\"Head\":{\"Txn_Rsp_Cd_Dsc\":\"BIZ001\",\"Txn_Rsp_Inf\":\"done\"},\"Data\":{\"amount\":\"1.00\",\"memo\":null}}";
        assertEquals(expected, CommonSecurityService.decryService(sent, RANDOM, CNTR).get("respValue"));
        assertEquals(expected, CommonSecurityService.decryServiceString(new String(sent, StandardCharsets.UTF_8), RANDOM, CNTR));

        byte[] byAppkey = CommonSecurityService.encryService("app", REPLY, RANDOM, CNTR, SYNC);
        // The overloads that take an appKey round-trip in the same way.
        assertEquals(expected, CommonSecurityService.decryService("app", byAppkey, RANDOM, CNTR).get("respValue"));

        String plain = "{\"RET_MSG\":\"gateway down\"}";
        // A frame with RET_MSG and no encryption fields comes back as the same String instance.
        assertSame(plain, CommonSecurityService.decryService(plain, RANDOM, CNTR).get("respValue"));
        assertThrows(SDKException.class, () -> CommonSecurityService.encryService(null, RANDOM, CNTR, SYNC));
    }

    @Test
    void requestForThePlatformIsSignedAndSealed() throws Exception {
        TestKeys merchant = new TestKeys();
        TestKeys platform = new TestKeys();
        String request = "{\"Head\":{\"APP_Key\":\"app\"},\"Data\":{\"q\":\"1\"}}";

        JSONObject frame = JSON.parseObject(CommonSecurityService.encryService(TestKeys.bean(dir, merchant, platform), request, RANDOM).toString());

        // ScrtKey holds RANDOM encrypted with the platform's SM2 public key, so the platform
        // private key recovers it.
        byte[] key = SM2Utils.decrypt(Utils.decryptByBASE64(frame.getString("ScrtKey")), platform.pair.getPrivate());
        assertArrayEquals(RANDOM, key);
        byte[] sign = Utils.decryptByBASE64(frame.getString("ScrtSgn"));
        // Head is SM4-ECB under RANDOM of the signature bytes followed by the request text, and
        // the length of the ScrtSgn signature marks where they split.
        byte[] combined = SM4Utils.decryptData_ECB(key, Utils.decryptByBASE64(frame.getString("Head")));
        assertArrayEquals(sign, Arrays.copyOf(combined, sign.length));
        byte[] message = Arrays.copyOfRange(combined, sign.length, combined.length);
        assertEquals(request, new String(message, StandardCharsets.UTF_8));
        // The signature verifies against the merchant's public key and fails against the
        // platform's.
        assertTrue(SM2Utils.verifyByPublicKey(message, merchant.pair.getPublic(), sign));
        assertFalse(SM2Utils.verifyByPublicKey(message, platform.pair.getPublic(), sign));
        // An empty request yields null instead of a frame.
        assertNull(CommonSecurityService.encryService(TestKeys.bean(dir, merchant, platform), "", RANDOM));
    }

    @Test
    void headIsPackedFromTheConfigAndCovered() throws Exception {
        TestKeys keys = new TestKeys();
        ApiConfigBean bean = TestKeys.bean(dir, keys, keys);
        bean.setMerchantName("shop");

        SDKRequestHead head = PackHeadService.packReqHeadByBean(bean, "tok");
        assertEquals("app", head.getAPP_Key());
        assertEquals("tok", head.getAPP_Token());
        assertEquals("java", head.getTxn_ModDsc());
        assertEquals("shop", head.getMer_Name());
        // The head has a random number of 16 characters, a date of 8 and a time of 9, and each
        // pack draws a new journal number.
        assertEquals(16, head.getRndm_Num().length());
        assertEquals(8, head.getRqs_Dt().length());
        assertEquals(9, head.getRqs_Tm().length());
        assertFalse(head.getRqs_Jrnl_No().equals(PackHeadService.packReqHeadByJson(bean, "p", "tok").getRqs_Jrnl_No()));
        // Keys from hex text carry no certificate serial, so Serial_No stays null.
        assertNull(PackHeadService.packReqHeadByJson(bean, "p", "tok").getSerial_No());

        // cover wraps the head and the data as Head and Data and stamps SDK_VNo 1.7.0 into the
        // head.
        JSONObject covered = JSON.parseObject(CoverHeadService.cover(head, JSON.parseObject("{\"q\":1}")));
        assertEquals("tok", covered.getJSONObject("Head").getString("APP_Token"));
        assertEquals("1.7.0", covered.getJSONObject("Head").getString("SDK_VNo"));
        assertEquals(1, covered.getJSONObject("Data").getIntValue("q"));
    }
}
