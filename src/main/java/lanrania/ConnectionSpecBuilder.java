/*
 * A mutable builder for ConnectionSpec: set the suite and version arrays, then pass the builder to
 * the ConnectionSpec constructor. The arrays are kept as given, not copied.
 */
package lanrania;

public final class ConnectionSpecBuilder {
    public String[] cipherSuites;
    public String[] tlsVersions;

    public ConnectionSpecBuilder() {
    }

    /**
     * Starts from an existing spec and shares its arrays.
     */
    public ConnectionSpecBuilder(ConnectionSpec spec) {
        this.cipherSuites = spec.cipherSuites;
        this.tlsVersions = spec.tlsVersions;
    }

    public ConnectionSpecBuilder cipherSuites(String... cipherSuites) {
        this.cipherSuites = cipherSuites;
        return this;
    }

    public ConnectionSpecBuilder tlsVersions(String... tlsVersions) {
        this.tlsVersions = tlsVersions;
        return this;
    }
}
