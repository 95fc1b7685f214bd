/*
 * Reads an api config file named by the first argument and runs device approval against the
 * publicUrl of one entry. encryString seals a head carrying this machine's MAC and IP address,
 * HttpApi posts it, and decryString opens the reply and fills the token map. Byte-array values are
 * decoded as UTF-8 when the map is printed.
 */
import com.alibaba.fastjson.JSON;
import com.velrator.sdk.SDKRequestHead;
import com.velrator.sdk.aes.param.ApiConfigBean;
import com.velrator.sdk.aes.param.ConfigFile;
import com.velrator.sdk.aes.service.ApproveDevService;
import com.velrator.sdk.aes.utils.LocalAddressUtil;
import com.velrator.sdk.aes.utils.RandomKey;
import com.velrator.sdk.net.HttpApi;
import com.velrator.sdk.net.HttpDataContext;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Device approval with 004's config (SM2 key texts): prints the token and keys the platform hands out. */
public class ApproveDevExample {
    public static void main(String[] args) throws Exception {
        // Stops with a message when readAPIConf returns false.
        if (!ConfigFile.readAPIConf(JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)))) {
            System.out.println("No usable API entry in " + args[0]);
            return;
        }
        // With several entries, which one comes first depends on the map's iteration order.
        ApiConfigBean config = ConfigFile.apiConfigBeanMap.values().iterator().next();

        SDKRequestHead head = new SDKRequestHead();
        head.setAPP_Key(config.getAppKey());
        // Rndm_Num is 16 random bytes turned into a String with the platform default charset.
        head.setRndm_Num(new String(RandomKey.getKey(16)));
        head.setMAC_Adr(LocalAddressUtil.getMacAddress());
        head.setIP_Adr(LocalAddressUtil.getIpAddress());
        // Kept for decryString below, because the reply is opened under the same random key.
        byte[] randomKey = RandomKey.getKey(16);

        HttpDataContext context = new HttpDataContext();
        context.setUrl(config.getPublicUrl());
        // The last two arguments are fresh random 16-byte arrays.
        context.setData(ApproveDevService.encryString(config, head, randomKey, RandomKey.getKey(16), RandomKey.getKey(16)));
        String reply = new HttpApi().sendData(context).getResultData();
        ApproveDevService.decryString(config, reply, randomKey, null, null);

        config.getKeyStoreFactory().getTokenMap().forEach((key, value) ->
                System.out.println(key + " = " + (value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value)));
    }
}
