/*
 * Exercises HttpSend.send against CapturingServer and GatewayStub. The tests cover the headers
 * send adds to a JSON POST, routing through a proxy, how an error status and a refused connection
 * map to SDKException codes, and a full sealed request and reply. Each test builds its config from
 * freshly generated TestKeys written under the temporary folder. The gateway test loads through
 * the static ConfigFile.apiConfigBeanMap, so it clears that map first.
 */
package com.velrator.sdk.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.velrator.sdk.TestKeys;
import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.param.ConfigFile;
import com.velrator.sdk.aes.service.CommonSecurityService;
import com.velrator.sdk.aes.service.CoverHeadService;
import com.velrator.sdk.aes.service.PackHeadService;
import com.velrator.sdk.aes.utils.RandomKey;
import com.velrator.stubs.gateway.GatewayStub;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpSendTest {

    @TempDir
    Path dir;

    /**
     * One TestKeys serves as both key sets; timeouts of 2000 bound each call so a broken server
     * cannot hang the test.
     */
    private ApiConfigBean bean() throws Exception {
        TestKeys keys = new TestKeys();
        ApiConfigBean bean = TestKeys.bean(dir, keys, keys);
        bean.setConnectTimeout(2000);
        bean.setReadTimeout(2000);
        return bean;
    }

    @Test
    void postsTheBankingHeadersAndDropsRepeatedCustomOnes() throws Exception {
        ApiConfigBean bean = bean();
        // A token map holding APP_Token makes send add that header; once the map is set to null,
        // the second request below must carry no APP_Token.
        bean.getKeyStoreFactory().setTokenMap(Collections.singletonMap("APP_Token", "tok-1"));
        Map<String, String> custom = new HashMap<>();
        // "app_key" differs from the built-in APP_Key only by case. The assertions expect the
        // configured value "app" to win and the forged one to be dropped, while a new name such as
        // X-Trace passes through.
        custom.put("app_key", "forged");
        custom.put("X-Trace", "t1");
        try (CapturingServer server = new CapturingServer(200, "{\"ok\":1}", 0)) {
            assertEquals("{\"ok\":1}", HttpSend.send(server.url("/api/x"), bean, "{\"a\":1}", custom));

            assertEquals("POST", server.method);
            assertEquals("{\"a\":1}", server.body);
            assertEquals("app", server.headers.get("APP_Key"));
            assertEquals("tok-1", server.headers.get("APP_Token"));
            assertEquals("t1", server.headers.get("X-Trace"));
            assertEquals("java", server.headers.get("Txn_ModDsc"));
            // The URI header carries the full target URL, including scheme, host, port and path.
            assertEquals(server.url("/api/x"), server.headers.get("URI"));
            assertEquals("application/json", server.headers.get("Content-Type"));
            assertTrue(server.headers.containsKey("IP_Adr") && server.headers.containsKey("MAC_Adr"));
            // Rqs_Jrnl_No must be exactly 36 characters long on each request.
            assertEquals(36, server.headers.get("Rqs_Jrnl_No").length());
            assertFalse(server.headers.containsKey("Serial_No"));
        }
        bean.getKeyStoreFactory().setTokenMap(null);
        try (CapturingServer server = new CapturingServer(200, "", 0)) {
            // A null custom header map must be accepted.
            HttpSend.send(server.url("/"), bean, "{}", null);
            assertFalse(server.headers.containsKey("APP_Token"));
        }
    }

    @Test
    void usesTheConfiguredProxy() throws Exception {
        ApiConfigBean bean = bean();
        try (CapturingServer proxy = new CapturingServer(200, "via proxy", 0)) {
            bean.setProxy(true);
            bean.setProxyIp("127.0.0.1");
            // The proxy is just another CapturingServer, so whatever it records is what the client
            // sent through the proxy.
            bean.setProxyPort(proxy.server.getAddress().getPort());
            // The target host is in the reserved .invalid domain and cannot resolve, so this
            // answer can only have come from the proxy.
            assertEquals("via proxy", HttpSend.send("http://gateway.invalid/api", bean, "{}", null));
            // A client talking to an HTTP proxy puts the absolute URL in the request line, so the
            // recorded URI is the whole target address.
            assertEquals("http://gateway.invalid/api", proxy.uri);
        }
    }

    @Test
    void errorStatusAndNoServerAreSdkErrors() throws Exception {
        ApiConfigBean bean = bean();
        // Declared outside the try so the same address can still be used after that server is
        // closed.
        String url;
        try (CapturingServer server = new CapturingServer(500, "boom", 0)) {
            url = server.url("/");
            SDKException e = assertThrows(SDKException.class, () -> HttpSend.send(server.url("/"), bean, "{}", null));
            // A 500 response maps to HTTPCONN_ERROR.
            assertEquals(SDKExceptionEnums.HTTPCONN_ERROR, e.getExceptionEnums());
        }
        // The closed server's port now refuses connections, and that failure maps to POST_ERROR
        // instead.
        SDKException e = assertThrows(SDKException.class, () -> HttpSend.send(url, bean, "{}", null));
        assertEquals(SDKExceptionEnums.POST_ERROR, e.getExceptionEnums());
    }

    @Test
    void wholeRequestThroughTheGateway() throws Exception {
        TestKeys merchant = new TestKeys();
        TestKeys platform = new TestKeys();
        // The stub gets the platform private key and the merchant public key, while the merchant
        // config gets the opposite halves, so each side can sign with its own key and verify the
        // other's.
        GatewayStub gateway = new GatewayStub(0, TestKeys.text(dir.resolve("p.pri"), platform.privateHex()).toString(),
                "gw-app,cntrkey-12345678,synckey-12345678," + TestKeys.text(dir.resolve("m.pub"), merchant.publicHex()));
        try {
            // The map is static and shared across tests, so entries left by other tests are
            // removed before this config is loaded.
            ConfigFile.apiConfigBeanMap.clear();
            ConfigFile.readAPIConf(JSON.parseObject("{\"api\":[{\"appKey\":\"gw-app\",\"merchantPrivateKeyPwd\":\"x\""
                    + ",\"merchantPrivateKeyPath\":\"" + TestKeys.text(dir.resolve("m.pri"), merchant.privateHex()) + "\""
                    + ",\"platfromPublicKeyPath\":\"" + TestKeys.text(dir.resolve("p.pub"), platform.publicHex()) + "\""
                    + ",\"publicUrl\":\"http://127.0.0.1:" + gateway.getPort() + "/api/pay\"}]}"));
            ApiConfigBean bean = ConfigFile.apiConfigBeanMap.get("gw-app");
            // The same texts are given to the gateway stub; passing sync in place of cntr below
            // makes the gateway answer with an error status.
            byte[] cntr = "cntrkey-12345678".getBytes(StandardCharsets.UTF_8);
            byte[] sync = "synckey-12345678".getBytes(StandardCharsets.UTF_8);
            // A fresh 16-byte key per request; the same array is needed again to open the reply.
            byte[] randomKey = RandomKey.getKey(16);
            // cover joins the packed head and the Data object into one JSON text; the reply's Data
            // and Head are checked below.
            String request = CoverHeadService.cover(PackHeadService.packReqHeadByBean(bean, null), JSON.parseObject("{\"Amt\":\"9.50\"}"));

            // encryServiceWithStr returns bytes, sent as UTF-8 text; decryServiceWithStr returns a
            // map whose respValue holds the opened reply JSON.
            String reply = HttpSend.send(bean.getPublicUrl(), bean,
                    new String(CommonSecurityService.encryServiceWithStr(request, randomKey, cntr, sync), StandardCharsets.UTF_8), null);
            String opened = (String) CommonSecurityService.decryServiceWithStr(reply, randomKey, cntr).get("respValue");
            assertEquals("{\"Amt\":\"9.50\"}", JSON.parseObject(opened).getString("Data"));
            // The reply Head must carry "000000" as Txn_Rsp_Cd_Dsc.
            assertEquals("000000", JSON.parseObject(opened).getJSONObject("Head").getString("Txn_Rsp_Cd_Dsc"));

            // The second round uses the String-returning encryServiceString and decryServiceString
            // pair with the same gateway and keys.
            String certReply = HttpSend.send(bean.getPublicUrl(), bean,
                    CommonSecurityService.encryServiceString(request, randomKey, cntr, sync), null);
            assertTrue(CommonSecurityService.decryServiceString(certReply, randomKey, cntr).contains("\"Amt\":\"9.50\""));

            // sync is passed where cntr belongs, so the gateway rejects the request with an error
            // status, which send reports as HTTPCONN_ERROR, the same as the 500 case above.
            byte[] wrongSign = CommonSecurityService.encryServiceWithStr(request, randomKey, sync, sync);
            SDKException e = assertThrows(SDKException.class, () -> HttpSend.send(bean.getPublicUrl(), bean,
                    new String(wrongSign, StandardCharsets.UTF_8), null));
            assertEquals(SDKExceptionEnums.HTTPCONN_ERROR, e.getExceptionEnums());
        } finally {
            // Stops the stub even when an assertion fails, freeing its port.
            gateway.stop();
        }
    }
}
