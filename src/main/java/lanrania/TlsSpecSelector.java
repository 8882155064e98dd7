/*
 * Chooses the next compatible ConnectionSpec from an ordered list for each connection attempt on
 * an SSLSocket, and configures the socket with it. nextModeIndex persists between calls, so
 * successive retries walk forward through the list and never reuse an earlier spec.
 * fallbackPossible tells the caller whether another call could still find a match. The fallback
 * flag, set by the caller, appears in the failure message and decides whether TLS_FALLBACK_SCSV is
 * appended to the enabled cipher suites.
 */
package lanrania;

import java.net.UnknownServiceException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

public final class TlsSpecSelector {
    public final List<ConnectionSpec> specs;


    /**
     * When true, TLS_FALLBACK_SCSV is appended to the chosen cipher suites, provided the socket
     * supports it.
     */
    public boolean fallback;

    /**
     * Where the next search starts; it moves past each chosen spec.
     */
    public int nextModeIndex = 0;


    public boolean fallbackPossible;
    public TlsSpecSelector(List<ConnectionSpec> specs) {
        this.specs = specs;
    }

    public ConnectionSpec selectSpec(SSLSocket sslSocket) throws UnknownServiceException {
        ConnectionSpec tlsConfiguration = null;
        // Example: with specs [A, B, C], nextModeIndex 0 and only B compatible, B is chosen and
        // nextModeIndex becomes 2.
        for (int i = nextModeIndex, size = specs.size(); i < size; i++) {
            ConnectionSpec spec = specs.get(i);
            if (spec.isCompatible(sslSocket)) {
                tlsConfiguration = spec;
                nextModeIndex = i + 1;
                break;
            }
        }
        // No spec from nextModeIndex onward fits this socket, so the attempt cannot go ahead.
        if (tlsConfiguration == null) {
            throw new UnknownServiceException("Unable to find acceptable protocols. isFallback=" +
                                              fallback + ", modes=" + specs +
                                              ", supported protocols=" + Arrays
                                                      .toString(sslSocket.getEnabledProtocols()));
        }

        // Retry if any of the modes after this one support our current socket.
        fallbackPossible = false;
        // fallbackPossible records whether a later spec would still match this socket, that is,
        // whether another retry has a spec to use.
        for (int i = nextModeIndex, size = specs.size(); i < size; i++) {
            ConnectionSpec spec = specs.get(i);
            if (spec.isCompatible(sslSocket)) {
                fallbackPossible = true;
                break;
            }
        }

        // Restrict the selected spec to what the socket has enabled, then apply it.
        String[] cipherSuitesIntersection = tlsConfiguration.cipherSuites != null
                ? ArrayUtil.intersect(CipherSuite.ORDER_BY_NAME, sslSocket.getEnabledCipherSuites(),
                        tlsConfiguration.cipherSuites)
                : sslSocket.getEnabledCipherSuites();
        // A null list in the spec means no restriction, so the socket's enabled set is kept as it
        // is.
        String[] tlsVersionsIntersection = tlsConfiguration.tlsVersions != null
                ? ArrayUtil.intersect(ArrayUtil.NATURAL_ORDER, sslSocket.getEnabledProtocols(),
                        tlsConfiguration.tlsVersions)
                : sslSocket.getEnabledProtocols();
        String[] supportedCipherSuites = sslSocket.getSupportedCipherSuites();
        // Searched among the supported suites rather than the enabled ones, so the signal can be
        // added even when it is not currently enabled.
        int indexOfFallbackScsv = ArrayUtil.indexOf(CipherSuite.ORDER_BY_NAME, supportedCipherSuites,
                "TLS_FALLBACK_SCSV");
        if (fallback && indexOfFallbackScsv != -1) {
            // Append the fallback signaling cipher suite.
            String fallbackScsv = supportedCipherSuites[indexOfFallbackScsv];
            // Copies into an array one slot longer and puts the signal suite last; for example, 3
            // suites become 4.
            int length = cipherSuitesIntersection.length + 1;
            String[] withFallback = new String[length];
            System.arraycopy(cipherSuitesIntersection, 0, withFallback, 0, cipherSuitesIntersection.length);
            withFallback[length - 1] = fallbackScsv;
            cipherSuitesIntersection = withFallback;
        }
        ConnectionSpecBuilder builder = new ConnectionSpecBuilder(tlsConfiguration);
        builder.cipherSuites(cipherSuitesIntersection);
        builder.tlsVersions(tlsVersionsIntersection);
        // A copy of the chosen spec that carries the intersected lists; whichever of its lists is
        // non-null is then enabled on the socket.
        ConnectionSpec specToApply = new ConnectionSpec(builder);
        String[] tlsVersions = specToApply.tlsVersions;
        if (tlsVersions != null) {
            sslSocket.setEnabledProtocols(tlsVersions);
        }
        String[] cipherSuites = specToApply.cipherSuites;
        if (cipherSuites != null) {
            sslSocket.setEnabledCipherSuites(cipherSuites);
        }
        // Returns the spec as it is listed, not the intersected copy that was applied to the
        // socket.
        return tlsConfiguration;
    }
}
