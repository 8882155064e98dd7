package lanrania;

/**
 * A value compared by content rather than identity, see Utils2.areEqualDeep.
 */
public interface Model {
    /**
     * other may be any object, of any type.
     */
    boolean isEquivalentTo(Object other);
}
