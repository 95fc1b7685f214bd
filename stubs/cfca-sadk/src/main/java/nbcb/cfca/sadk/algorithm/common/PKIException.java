// Stand-in for the outside nbcb.cfca.sadk PKIException: the checked error of the crypto calls.
package nbcb.cfca.sadk.algorithm.common;

public class PKIException extends Exception {

    public PKIException(String message, Throwable cause) {
        super(message, cause);
    }
}
