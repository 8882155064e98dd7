package lanrania;

import java.util.Comparator;

public final class CipherSuite {
    /**
     * Compares suite names without their TLS_ or SSL_ prefix, since some platforms name the same
     * suite with either.
     */
    public static final Comparator<String> ORDER_BY_NAME = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            return strip(a).compareTo(strip(b));
        }
    };

    private static String strip(String name) {
        // "SSL_RSA_WITH_RC4_128_MD5" and "TLS_RSA_WITH_RC4_128_MD5" both compare as
        // "RSA_WITH_RC4_128_MD5".
        return name.startsWith("TLS_") || name.startsWith("SSL_") ? name.substring(4) : name;
    }
}
