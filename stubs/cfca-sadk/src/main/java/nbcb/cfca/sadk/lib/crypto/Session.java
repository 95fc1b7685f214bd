// Stand-in for the outside nbcb.cfca.sadk Session: the software device's session, holding its
// provider.
package nbcb.cfca.sadk.lib.crypto;

import java.security.Provider;

public class Session {

    private final Provider provider;

    Session(Provider provider) {
        this.provider = provider;
    }

    public Provider getProvider() {
        return provider;
    }
}
