// Stand-in for the outside nbcb.cfca.sadk JCrypto: initializes the software device and opens
// sessions on it, with BouncyCastle as the provider.
package nbcb.cfca.sadk.lib.crypto;

import nbcb.cfca.sadk.algorithm.common.PKIException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class JCrypto {

    private static final JCrypto INSTANCE = new JCrypto();

    private String deviceName;

    public static JCrypto getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(String deviceName, String configFileName) throws PKIException {
        this.deviceName = deviceName;
    }

    public synchronized Session openSession(String deviceName) throws PKIException {
        if (this.deviceName == null || !this.deviceName.equals(deviceName)) {
            throw new PKIException("device not initialized: " + deviceName, null);
        }
        return new Session(new BouncyCastleProvider());
    }
}
