package lanrania;

public class ResourceRemover extends NamedRunnable {
    public final StreamConnection connection;
    public final int key;
    public final RemovalCallback callback;

    public ResourceRemover(StreamConnection connection, String message, Object[] objects, int key,
                           RemovalCallback callback) {
        super(message, objects);
        this.connection = connection;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Removes under the connection's monitor, so the removal is serialized with other code that locks
     * the same connection, then tells the callback.
     */
    @Override
    public void execute() {
        // Drop the id from the connection's pending set.
        synchronized (connection) {
            connection.pendingIds.remove(key);
        }
        callback.onRemoved(key);
    }
}
