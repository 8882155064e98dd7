package lanrania;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A BufferedInputStream whose buffer is taken from an ArrayPool and given back by release().
 */
public class PooledBufferedInputStream extends BufferedInputStream {
    private static final int BUFFER_SIZE = 64 * 1024;

    public final ArrayPool arrayPool;

    public PooledBufferedInputStream(InputStream in, ArrayPool arrayPool) {
        // Size 1 keeps the superclass buffer small, and the pooled one replaces it at once.
        super(in, 1);
        this.arrayPool = arrayPool;
        // May be longer than 64 KiB, since the pool hands out the first array long enough.
        buf = arrayPool.get(BUFFER_SIZE);
    }

    /**
     * Goes back to the mark. A mark that was never set or was read past throws
     * IllegalStateException.
     */
    @Override
    public synchronized void reset() {
        try {
            super.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Gives the buffer (the grown one, if reading up to the mark limit grew it) back to the pool.
     * The stream cannot be read afterwards.
     */
    public synchronized void release() {
        if (buf != null) {
            // buf is nulled, so a second release puts nothing back.
            arrayPool.put(buf);
            buf = null;
        }
    }
}
