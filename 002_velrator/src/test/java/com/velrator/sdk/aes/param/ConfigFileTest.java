/*
 * Feeds JSON configuration to ConfigFile.readAPIConf and readFileConf and inspects the beans they
 * store in the static apiConfigBeanMap and fileConfigBeanMap. Key files come from TestKeys and are
 * written into a temp directory. Both modes are covered: hex-text platform mode, and certificate
 * mode using a PKCS#12 file and a certificate. The tests cover defaults, overrides, entries
 * skipped for missing keys, inputs that make the whole read return false, and passwords kept out
 * of the debug log.
 */
package com.velrator.sdk.aes.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrator.ch.qos.logback.classic.Level;
import com.velrator.ch.qos.logback.classic.Logger;
import com.velrator.ch.qos.logback.classic.LoggerContext;
import com.velrator.ch.qos.logback.classic.spi.ILoggingEvent;
import com.velrator.ch.qos.logback.core.read.ListAppender;
import com.velrator.org.slf4j.LoggerFactory;
import com.velrator.sdk.TestKeys;
import com.velrator.sdk.gm.SM2Utils;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileTest {

    @TempDir
    Path dir;

    TestKeys merchant;
    TestKeys platform;

    @BeforeEach
    void setUp() throws Exception {
        // The maps are static and outlive each test, so they are emptied first; otherwise beans
        // left from one test would show up in another's key set checks.
        ConfigFile.apiConfigBeanMap.clear();
        ConfigFile.fileConfigBeanMap.clear();
        merchant = new TestKeys();
        platform = new TestKeys();
    }

    /**
     * Writes the merchant private key and the platform public key as hex text files named after
     * appKey. It returns a JSON object without its closing brace, so callers can append more
     * fields before adding "}".
     */
    private String platformEntry(String appKey) throws Exception {
        return "{\"appKey\":\"" + appKey + "\",\"merchantPrivateKeyPwd\":\"pwd\""
                + ",\"merchantPrivateKeyPath\":\"" + TestKeys.text(dir.resolve(appKey + ".pri"), merchant.privateHex()) + "\""
                + ",\"platfromPublicKeyPath\":\"" + TestKeys.text(dir.resolve(appKey + ".pub"), platform.publicHex()) + "\"";
    }

    /**
     * Signs one byte with the private key the config loaded and verifies it with the merchant's
     * public key, which passes only if the loaded key is the merchant's.
     */
    private static boolean signs(ApiConfigBean bean, TestKeys merchant) throws Exception {
        byte[] data = "x".getBytes(StandardCharsets.UTF_8);
        return SM2Utils.verifyByPublicKey(data, merchant.pair.getPublic(),
                SM2Utils.signByPrivateKey(data, bean.getKeyStoreFactory().getmerchantPrivatekey()));
    }

    @Test
    void platformModeReadsTheKeyTextsAndDefaults() throws Exception {
        assertTrue(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + platformEntry("app1") + ",\"merchantName\":\"shop\"}]}")));

        ApiConfigBean bean = ConfigFile.apiConfigBeanMap.get("app1");
        assertEquals("java", bean.getCertModesc());
        assertEquals("shop", bean.getMerchantName());
        // When the timeouts are not set, they default to 10000 ms for connect and 30000 ms for
        // read.
        assertEquals(10000, bean.getConnectTimeout());
        assertEquals(30000, bean.getReadTimeout());
        assertFalse(bean.isProxy());
        assertTrue(bean.getPublicUrl().startsWith("https://"));
        assertTrue(signs(bean, merchant));
        assertEquals(platform.pair.getPublic(), bean.getKeyStoreFactory().getOpenPublicKey());
        // Hex-text keys carry no certificate, so there is no merchant serial number.
        assertNull(bean.getKeyStoreFactory().getMerchantSerialNo());
        // The password "pwd" must not appear in toString as a quoted field value.
        assertFalse(bean.toString().contains("pwd'"));
    }

    @Test
    void certificateModeReadsThePkcs12AndTheCertificate() throws Exception {
        Path pfx = merchant.pkcs12(dir.resolve("m.pfx"), "secret", new BigInteger("1a2b3c", 16));
        Path cer = platform.certificateFile(dir.resolve("p.cer"));
        JSONObject config = JSON.parseObject("{\"api\":[{\"appKey\":\"c1\",\"certed\":true,\"merchantPrivateKeyPwd\":\"secret\""
                + ",\"merchantPrivateKeyPath\":\"" + pfx + "\",\"platfromPublicKeyPath\":\"" + cer + "\""
                + ",\"isProxy\":true,\"proxyIp\":\"127.0.0.1\",\"proxyPort\":3128,\"connectTimeout\":5}]}");

        assertTrue(ConfigFile.readAPIConf(config));
        ApiConfigBean bean = ConfigFile.apiConfigBeanMap.get("c1");
        // With certed true, the mode text gains a -CFCA suffix, and the serial is read from the
        // PKCS#12 certificate as lower-case hex of 0x1a2b3c.
        assertEquals("java-CFCA", bean.getCertModesc());
        assertEquals("1a2b3c", bean.getKeyStoreFactory().getMerchantSerialNo());
        assertEquals(platform.pair.getPublic(), bean.getKeyStoreFactory().getOpenPublicKey());
        assertTrue(signs(bean, merchant));
        assertEquals(3128, bean.getProxyPort());
        assertEquals(5, bean.getConnectTimeout());
    }

    @Test
    void entriesMissingARequiredKeyAreSkipped() throws Exception {
        // Builds four entries: one with no appKey, one without its password, one asking for a
        // proxy without proxyIp, and one complete. Only the last is stored, yet the read still
        // returns true.
        String config = "{\"api\":[{\"merchantPrivateKeyPwd\":\"p\"}," + platformEntry("noPwd").replace("\"merchantPrivateKeyPwd\":\"pwd\",", "") + "},"
                + platformEntry("proxyNoIp") + ",\"isProxy\":true,\"proxyPort\":1}," + platformEntry("ok") + "}]}";

        assertTrue(ConfigFile.readAPIConf(JSON.parseObject(config)));
        assertEquals("[ok]", ConfigFile.apiConfigBeanMap.keySet().toString());
    }

    @Test
    void badInputGivesFalse() throws Exception {
        // Four inputs each make the read return false: null, an api value that is an object rather
        // than an array, a public key path pointing at no file, and a key file with unreadable
        // content.
        assertFalse(ConfigFile.readAPIConf(null));
        assertFalse(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":{\"appKey\":\"a\"}}")));
        // platformEntry has already written a.pub, so renaming the path afterwards points the
        // entry at a file that does not exist.
        assertFalse(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + platformEntry("a").replace(".pub", ".missing") + "}]}")));
        String badKey = platformEntry("b");
        // Overwrites the valid key text that platformEntry has just written.
        TestKeys.text(dir.resolve("b.pub"), "not a key");
        assertFalse(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + badKey + "}]}")));
        assertTrue(ConfigFile.apiConfigBeanMap.isEmpty());
    }

    @Test
    void passwordsStayOutOfTheDebugLog() throws Exception {
        Logger logger = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger("com.velrator.nbsdkLogger");
        Level level = logger.getLevel();
        ListAppender<ILoggingEvent> events = new ListAppender<>();
        events.start();
        logger.addAppender(events);
        // DEBUG is switched on so the config readers produce their debug lines; the level and the
        // appender are restored in finally.
        logger.setLevel(Level.DEBUG);
        try {
            assertTrue(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + platformEntry("a").replace("\"pwd\"", "\"pwd-secret\"") + "}]}")));
            assertTrue(ConfigFile.readFileConf(JSON.parseObject("{\"file\":[{\"uid\":\"u1\",\"passwd\":\"file-secret\"}]}")));
        } finally {
            logger.detachAppender(events);
            logger.setLevel(level);
        }
        // More than four events shows that debug logging really ran, so the loop's check for
        // "secret" is not passing on an empty list.
        assertTrue(events.list.size() > 4);
        for (ILoggingEvent event : events.list) {
            assertFalse(event.getFormattedMessage().contains("secret"), event.getFormattedMessage());
        }
    }

    @Test
    void fileEntriesGetTheirDefaults() {
        assertTrue(ConfigFile.readFileConf(JSON.parseObject("{\"file\":[{\"uid\":\"u1\",\"passwd\":\"p\"},{\"uid\":\"u2\"},"
                + "{\"uid\":\"u3\",\"passwd\":\"p\",\"apiVersion\":\"2.0\",\"clientIp\":\"10.1.1.1\",\"readTimeout\":5}]}")));

        FileConfigBean bean = ConfigFile.fileConfigBeanMap.get("u1");
        // u1 gets the default API version, file URL and 60000 ms read timeout, and a client IP is
        // filled in because none was given.
        assertEquals("1.7.0", bean.getApiVersion());
        assertEquals("https://file.openapi.example", bean.getPublicFileUrl());
        assertEquals(60000, bean.getReadTimeout());
        assertNotNull(bean.getClientIp());
        // u2 has no passwd and is skipped.
        assertNull(ConfigFile.fileConfigBeanMap.get("u2"));
        assertEquals("10.1.1.1", ConfigFile.fileConfigBeanMap.get("u3").getClientIp());
        assertEquals(5, ConfigFile.fileConfigBeanMap.get("u3").getReadTimeout());
        // A file value that is not an array makes the read fail.
        assertFalse(ConfigFile.readFileConf(JSON.parseObject("{\"file\":\"x\"}")));
    }
}
