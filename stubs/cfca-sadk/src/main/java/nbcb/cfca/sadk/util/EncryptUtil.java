// Stand-in for the outside nbcb.cfca.sadk EncryptUtil: symmetric encryption through the session's
// provider.
package nbcb.cfca.sadk.util;

import java.security.Key;
import javax.crypto.Cipher;
import nbcb.cfca.sadk.algorithm.common.Mechanism;
import nbcb.cfca.sadk.algorithm.common.PKIException;
import nbcb.cfca.sadk.lib.crypto.Session;

public class EncryptUtil {

    public static byte[] encrypt(Mechanism mechanism, Key key, byte[] data, Session session) throws PKIException {
        return run(Cipher.ENCRYPT_MODE, mechanism, key, data, session);
    }

    public static byte[] decrypt(Mechanism mechanism, Key key, byte[] data, Session session) throws PKIException {
        return run(Cipher.DECRYPT_MODE, mechanism, key, data, session);
    }

    private static byte[] run(int mode, Mechanism mechanism, Key key, byte[] data, Session session) throws PKIException {
        try {
            Cipher cipher = Cipher.getInstance(mechanism.getMechanismType(), session.getProvider());
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new PKIException(mechanism.getMechanismType() + " failed", e);
        }
    }
}
