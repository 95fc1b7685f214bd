/*
 * Tests ConfigFile's static parsers for the api and file sections, and KeyStoreFactory's token
 * check. Key texts come from two SM2 pairs made once per class by ApproveDevServiceTest.keyPair:
 * index 0 holds the private hex and index 1 the public hex. Both static maps are cleared before
 * each test because entries persist between parser calls.
 */
package com.velrator.sdk.aes.param;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.velrator.sdk.aes.service.ApproveDevServiceTest;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigFileTest {

    static final String[] MERCHANT = ApproveDevServiceTest.keyPair();
    static final String[] PLATFORM = ApproveDevServiceTest.keyPair();

    @BeforeEach
    void clear() {
        ConfigFile.apiConfigBeanMap.clear();
        ConfigFile.fileConfigBeanMap.clear();
    }

    /**
     * Builds one api entry with both key texts filled in; extra is pasted before the closing
     * brace, so when it is not empty it must begin with a comma.
     */
    static String entry(String appKey, String extra) {
        return "{\"appKey\":\"" + appKey + "\",\"platfromPublicKey\":\"" + PLATFORM[1] + "\",\"merchantPrivateKey\":\"" + MERCHANT[0] + "\"" + extra + "}";
    }

    @Test
    void apiEntriesGetKeysAndDefaults() {
        // Entry a sets nothing optional, while b sets explicit timeouts and a complete proxy
        // setting.
        assertTrue(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + entry("a", "") + "," + entry("b", ",\"connectTimeout\":0,\"readTimeout\":7"
                + ",\"isProxy\":true,\"proxyIp\":\"127.0.0.1\",\"proxyPort\":3128") + "]}")));

        ApiConfigBean a = ConfigFile.apiConfigBeanMap.get("a");
        // When absent, the connect timeout defaults to 10000 and the read timeout to 30000; b
        // shows that an explicit 0 is kept rather than replaced by the default.
        assertEquals(10000, a.getConnectTimeout());
        assertEquals(30000, a.getReadTimeout());
        assertTrue(a.getPublicUrl().startsWith("https://") && a.getFileUrl().startsWith("http://"));
        assertNotNull(a.getKeyStoreFactory().getmerchantPrivatekey());
        assertNotNull(a.getKeyStoreFactory().getOpenPublicKey());
        // toString masks the private key as "******" and must not contain the key text.
        assertTrue(a.toString().contains("merchantPrivateKey='******'"));
        assertFalse(a.toString().contains(MERCHANT[0]));
        ApiConfigBean b = ConfigFile.apiConfigBeanMap.get("b");
        assertEquals(0, b.getConnectTimeout());
        assertEquals(7, b.getReadTimeout());
        assertEquals(3128, b.getProxyPort());
    }

    @Test
    void incompleteEntriesAreSkippedAndBadInputIsFalse() {
        // An entry without keys is skipped, and so is one with isProxy set but no proxyIp or no
        // proxyPort; the call still returns true and keeps only "ok".
        assertTrue(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[{\"appKey\":\"noKeys\"},"
                + entry("proxyNoIp", ",\"isProxy\":true,\"proxyPort\":1") + "," + entry("proxyNoPort", ",\"isProxy\":true,\"proxyIp\":\"h\"")
                + "," + entry("ok", "") + "]}")));
        assertEquals("[ok]", ConfigFile.apiConfigBeanMap.keySet().toString());

        ConfigFile.apiConfigBeanMap.clear();
        assertFalse(ConfigFile.readAPIConf(null));
        // false for a null object, for an api value that is not an array, and for a public key
        // text that cannot be parsed ("zz").
        assertFalse(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":\"x\"}")));
        assertFalse(ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[" + entry("bad", "").replace(PLATFORM[1], "zz") + "]}")));
    }

    @Test
    void fileEntriesAreRead() {
        // The file entry without passwd is skipped; apiVersion defaults to "1.5.2" when it is not
        // given.
        assertTrue(ConfigFile.readFileConf(JSON.parseObject("{\"file\":[{\"uid\":\"u\",\"passwd\":\"p\",\"readTimeout\":5},{\"uid\":\"nopass\"}]}")));
        assertEquals("[u]", ConfigFile.fileConfigBeanMap.keySet().toString());
        assertEquals("1.5.2", ConfigFile.fileConfigBeanMap.get("u").getApiVersion());
        assertEquals(5, ConfigFile.fileConfigBeanMap.get("u").getReadTimeout());
        assertFalse(ConfigFile.readFileConf(null));
    }

    @Test
    void tokenValidity() throws Exception {
        KeyStoreFactory factory = new KeyStoreFactory(MERCHANT[0], PLATFORM[1]);
        long now = System.currentTimeMillis();
        // The first argument is an expiry in epoch milliseconds, and in these cases the second
        // acts as a margin of 60000. One hour ahead is valid, 30 seconds ahead falls inside the
        // margin and is not, and a time already past is not. A non-numeric expiry such as "soon"
        // counts as valid.
        assertTrue(factory.checkTokenVaild(String.valueOf(now + 3600000), "60000"));
        assertFalse(factory.checkTokenVaild(String.valueOf(now + 30000), "60000"));
        assertFalse(factory.checkTokenVaild(String.valueOf(now - 1000), "60000"));
        assertTrue(factory.checkTokenVaild("soon", "60000"));
    }
}
