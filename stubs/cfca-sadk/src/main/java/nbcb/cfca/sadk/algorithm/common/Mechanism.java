// Stand-in for the outside nbcb.cfca.sadk Mechanism: names the cipher an EncryptUtil call uses.
package nbcb.cfca.sadk.algorithm.common;

public class Mechanism {

    public static final String SM4_ECB = "SM4/ECB/PKCS7Padding";

    private final String mechanismType;

    public Mechanism(String mechanismType) {
        this.mechanismType = mechanismType;
    }

    public String getMechanismType() {
        return mechanismType;
    }
}
