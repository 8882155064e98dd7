package lanrania;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A connection's ids still waiting for an answer. Guarded by the connection's own monitor.
 */
public class StreamConnection {
    /**
     * Insertion order, so iteration yields the oldest ids first.
     */
    public final Set<Integer> pendingIds = new LinkedHashSet<>();
}
