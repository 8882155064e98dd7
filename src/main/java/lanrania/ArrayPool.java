package lanrania;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Hands out byte arrays and takes them back, so a released array is reused by the next caller
 * that asks for no more than its length.
 */
public class ArrayPool {
    public final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public synchronized byte[] get(int size) {
        // First fit: a small request may take a much larger array. The latest released array is
        // tried first.
        for (Iterator<byte[]> it = free.iterator(); it.hasNext(); ) {
            byte[] array = it.next();
            if (array.length >= size) {
                it.remove();
                return array;
            }
        }
        // Nothing long enough was free. put() may later add this array to the pool.
        return new byte[size];
    }

    public synchronized void put(byte[] array) {
        free.push(array);
    }
}
