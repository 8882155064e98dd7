package lanrania;

/**
 * Told about a removal: ResourceRemover calls it once the key has left the pending ids.
 */
public interface RemovalCallback {
    /**
     * By the time this is called, key is no longer pending.
     */
    void onRemoved(int key);
}
