/*
 * The random key made here is needed again to open the reply, so it is kept for the whole run.
 * CntrKey, from args[1], is used for both sealing and opening, while SyncKey, from args[2], is
 * used only for sealing. The config entry used is the first one the map's iterator returns.
 */
import com.alibaba.fastjson.JSON;
import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.param.ConfigFile;
import com.velrator.sdk.aes.service.CommonSecurityService;
import com.velrator.sdk.aes.service.CoverHeadService;
import com.velrator.sdk.aes.service.PackHeadService;
import com.velrator.sdk.aes.utils.RandomKey;
import com.velrator.sdk.net.HttpSend;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * One whole request: config, request head, Head/Data JSON, sealing, HTTP post, opening the reply.
 * Arguments: config file, CntrKey, SyncKey, the Data JSON.
 */
public class SdkRequestExample {
    public static void main(String[] args) throws Exception {
        if (!ConfigFile.readAPIConf(JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)))) {
            System.out.println("No usable API entry in " + args[0]);
            return;
        }
        ApiConfigBean config = ConfigFile.apiConfigBeanMap.values().iterator().next();
        byte[] cntrKey = args[1].getBytes(StandardCharsets.UTF_8);
        byte[] randomKey = RandomKey.getKey(16);

        // A null second argument, as the tests also pass.
        SDKRequestHead head = PackHeadService.packReqHeadByBean(config, null);
        // JSON.parse accepts any JSON value in args[3], not only an object.
        String request = CoverHeadService.cover(head, JSON.parse(args[3]));
        byte[] sealed = CommonSecurityService.encryServiceWithStr(request, randomKey, cntrKey, args[2].getBytes(StandardCharsets.UTF_8));
        // An empty custom header map adds nothing beyond the headers send sets itself.
        String reply = HttpSend.send(config.getPublicUrl(), config, new String(sealed, StandardCharsets.UTF_8), new HashMap<>());

        // respValue in the returned map holds the opened reply text.
        System.out.println(CommonSecurityService.decryServiceWithStr(reply, randomKey, cntrKey).get("respValue"));
    }
}
