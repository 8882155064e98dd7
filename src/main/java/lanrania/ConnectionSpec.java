package lanrania;

import java.util.Arrays;

import javax.net.ssl.SSLSocket;

/**
 * The TLS versions and cipher suites a connection may use. A null list allows whatever the socket
 * has enabled.
 */
public final class ConnectionSpec {
    public final String[] cipherSuites;
    public final String[] tlsVersions;

    public ConnectionSpec(ConnectionSpecBuilder builder) {
        // The arrays are shared, so later changes to their elements show here.
        this.cipherSuites = builder.cipherSuites;
        this.tlsVersions = builder.tlsVersions;
    }

    /**
     * True when the socket has at least one of the versions and one of the suites enabled.
     */
    public boolean isCompatible(SSLSocket socket) {
        // Versions are compared exactly. Suites are compared without their TLS_ or SSL_ prefix.
        if (tlsVersions != null && ArrayUtil.intersect(ArrayUtil.NATURAL_ORDER,
                socket.getEnabledProtocols(), tlsVersions).length == 0) {
            return false;
        }
        // A list that is empty but not null never matches.
        return cipherSuites == null || ArrayUtil.intersect(CipherSuite.ORDER_BY_NAME,
                socket.getEnabledCipherSuites(), cipherSuites).length > 0;
    }

    @Override
    public String toString() {
        return "ConnectionSpec(cipherSuites=" + Arrays.toString(cipherSuites)
                + ", tlsVersions=" + Arrays.toString(tlsVersions) + ")";
    }
}
