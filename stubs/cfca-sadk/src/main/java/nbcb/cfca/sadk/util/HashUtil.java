// Stand-in for the outside nbcb.cfca.sadk HashUtil: SM3 of the data alone (no SM2 Z value).
package nbcb.cfca.sadk.util;

import java.security.MessageDigest;
import nbcb.cfca.sadk.algorithm.common.PKIException;
import nbcb.cfca.sadk.lib.crypto.Session;

public class HashUtil {

    public static byte[] SM3HashDataWithoutZValue(byte[] data, Session session) throws PKIException {
        try {
            return MessageDigest.getInstance("SM3", session.getProvider()).digest(data);
        } catch (Exception e) {
            throw new PKIException("SM3 failed", e);
        }
    }
}
