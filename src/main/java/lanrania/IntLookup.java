package lanrania;

/**
 * Stand-in for StringDecoder's key table, which the first commit does not hold. It has no table
 * and decodes nothing; it exists so that StringDecoder compiles.
 */
public final class IntLookup {
    public static int lookup(String key) {
        // Every key throws UnsupportedOperationException.
        throw new UnsupportedOperationException("No lookup table");
    }
}
