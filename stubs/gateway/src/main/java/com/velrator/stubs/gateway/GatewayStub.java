// Stand-in for the bank's open-API gateway (not rebuilt here): an HTTP server on 127.0.0.1 that
// reads requests sealed by the SDK, checks their signatures and answers sealed the same way.
package com.velrator.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.jce.spec.ECPrivateKeySpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Hex;

/**
 * Started with a port, the platform's SM2 private key (hex text file) and, per APP_Key, its CntrKey
 * and SyncKey (16 characters each) and the merchant's SM2 public key (hex text file):
 * {@code GatewayStub 8088 platform.pri appKey,cntrKey,syncKey,merchant.pub ...}.
 *
 * A request {ScrtSgn, ScrtData, ScrtKey} (SM4 under the SyncKey of the APP_Key header, signature
 * SM4 under the CntrKey of the SM3 digest) is answered with a Head carrying Txn_Rsp_Cd_Dsc,
 * SYS_RESP_CODE and SYS_RESP_DESC and the request's Data, sealed under the same random key.
 * A device approval {ScrtData, ScrtKey} (random key SM2-encrypted to the platform key, Head.Sgn
 * the merchant's signature) is answered with APP_Token, its expiry fields and the app's keys,
 * signed with the platform key. Anything it can't open or verify gets status 400.
 */
public class GatewayStub {

    static final long TOKEN_LIFE_MILLIS = 2 * 60 * 60 * 1000L;

    private static final ECNamedCurveParameterSpec SM2 = ECNamedCurveTable.getParameterSpec("sm2p256v1");

    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    private final PrivateKey platformKey;
    private final Map<String, byte[][]> appKeys = new HashMap<>();
    private final Map<String, PublicKey> merchantKeys = new HashMap<>();
    private final HttpServer server;

    public GatewayStub(int port, String platformKeyFile, String... apps) throws Exception {
        platformKey = KeyFactory.getInstance("EC", "BC").generatePrivate(
                new ECPrivateKeySpec(new BigInteger(read(platformKeyFile), 16), SM2));
        for (String app : apps) {
            String[] parts = app.split(",");
            appKeys.put(parts[0], new byte[][] {parts[1].getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8)});
            merchantKeys.put(parts[0], KeyFactory.getInstance("EC", "BC").generatePublic(
                    new ECPublicKeySpec(SM2.getCurve().decodePoint(Hex.decode(read(parts[3]))), SM2)));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        String[] apps = new String[args.length - 2];
        System.arraycopy(args, 2, apps, 0, apps.length);
        GatewayStub gateway = new GatewayStub(Integer.parseInt(args[0]), args[1], apps);
        System.out.println("gateway stand-in listening on http://127.0.0.1:" + gateway.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
    }

    private void handle(HttpExchange exchange) {
        try {
            JSONObject request = JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String answer = request.containsKey("ScrtSgn")
                    ? answerRequest(exchange.getRequestHeaders().getFirst("APP_Key"), request)
                    : answerApproval(request);
            reply(exchange, 200, answer);
        } catch (Exception e) {
            reply(exchange, 400, "{\"RET_MSG\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private String answerRequest(String appKey, JSONObject request) throws Exception {
        byte[][] keys = appKeys.get(appKey);
        if (keys == null) {
            throw new IllegalArgumentException("unknown APP_Key " + appKey);
        }
        byte[] randomKey = sm4(Cipher.DECRYPT_MODE, keys[1], b64(request.getString("ScrtKey")));
        byte[] message = sm4(Cipher.DECRYPT_MODE, randomKey, b64(request.getString("ScrtData")));
        if (!MessageDigest.isEqual(sm4(Cipher.ENCRYPT_MODE, keys[0], sm3(message)), b64(request.getString("ScrtSgn")))) {
            throw new SecurityException("ScrtSgn");
        }
        JSONObject body = JSON.parseObject(new String(message, StandardCharsets.UTF_8), Feature.OrderedField);
        Map<String, Object> head = new LinkedHashMap<>();
        head.put("Txn_Rsp_Cd_Dsc", "000000");
        head.put("Txn_Rsp_Inf", "success");
        head.put("SYS_RESP_CODE", "000000");
        head.put("SYS_RESP_DESC", "交易成功");
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("Head", head);
        response.put("Data", body.get("Data") == null ? new JSONObject() : body.get("Data"));
        byte[] plain = JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8);
        Map<String, String> sealed = new LinkedHashMap<>();
        sealed.put("ScrtSgn", b64(sm4(Cipher.ENCRYPT_MODE, keys[0], sm3(plain))));
        sealed.put("ScrtData", b64(sm4(Cipher.ENCRYPT_MODE, randomKey, plain)));
        sealed.put("ScrtKey", request.getString("ScrtKey"));
        return JSON.toJSONString(sealed);
    }

    private String answerApproval(JSONObject request) throws Exception {
        Cipher sm2 = Cipher.getInstance("SM2", "BC");
        sm2.init(Cipher.DECRYPT_MODE, platformKey);
        byte[] randomKey = sm2.doFinal(b64(request.getString("ScrtKey")));
        JSONObject body = JSON.parseObject(new String(sm4(Cipher.DECRYPT_MODE, randomKey, b64(request.getString("ScrtData"))),
                StandardCharsets.UTF_8));
        JSONObject head = body.getJSONObject("Head");
        String appKey = head.getString("APP_Key");
        byte[][] keys = appKeys.get(appKey);
        Signature verify = Signature.getInstance("SM3withSM2", "BC");
        verify.initVerify(merchantKeys.get(appKey));
        verify.update(sm3((appKey + head.getString("Rndm_Num") + head.getString("MAC_Adr") + head.getString("IP_Adr"))
                .getBytes(StandardCharsets.UTF_8)));
        if (!verify.verify(b64(head.getString("Sgn")))) {
            throw new SecurityException("Sgn");
        }
        long now = System.currentTimeMillis();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("APP_Token", UUID.randomUUID().toString());
        data.put("expirein", String.valueOf(now + TOKEN_LIFE_MILLIS));
        data.put("expires", String.valueOf(TOKEN_LIFE_MILLIS / 1000));
        data.put("startTime", String.valueOf(now));
        data.put("updatetime", String.valueOf(TOKEN_LIFE_MILLIS / 4));
        data.put("CntrKey", b64(keys[0]));
        data.put("SyncKey", b64(keys[1]));
        Map<String, Object> responseHead = new LinkedHashMap<>();
        responseHead.put("Txn_Rsp_Cd_Dsc", "000000");
        responseHead.put("Txn_Rsp_Inf", "success");
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("Head", responseHead);
        response.put("Data", data);
        byte[] plain = JSON.toJSONString(response).getBytes(StandardCharsets.UTF_8);
        Signature sign = Signature.getInstance("SM3withSM2", "BC");
        sign.initSign(platformKey);
        sign.update(plain);
        Map<String, String> sealed = new LinkedHashMap<>();
        sealed.put("ScrtData", b64(sm4(Cipher.ENCRYPT_MODE, randomKey, plain)));
        sealed.put("ScrtSgn", b64(sm4(Cipher.ENCRYPT_MODE, randomKey, b64(sign.sign()).getBytes(StandardCharsets.UTF_8))));
        return JSON.toJSONString(sealed);
    }

    private static byte[] sm4(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
        cipher.init(mode, new SecretKeySpec(key, "SM4"));
        return cipher.doFinal(data);
    }

    private static byte[] sm3(byte[] data) throws Exception {
        return MessageDigest.getInstance("SM3", "BC").digest(data);
    }

    private static byte[] b64(String text) {
        return Base64.getDecoder().decode(text);
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) {
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length);
            out.write(bytes);
        } catch (Exception e) {
            exchange.close();
        }
    }
}
