package lanrania;

/**
 * Told about a removal. ResourceRemover only holds it.
 */
public interface RemovalCallback {
}
