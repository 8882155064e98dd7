package lanrania;

/**
 * An interface for fetching data off of wrapper classes that allow re-reading their data once
 * exposed via {@link #get()}.
 *
 * @param <T> The type of data that will be re-readable.
 */
public interface Rewinder<T> {
  /**
   * Returns the wrapped data, allowing re-using the data it wraps (unlike other {@link java.io.InputStream}
   * wrappers.
   */
  T get();

  /**
   * Cleans up any resources allocated in response to the initial {@link #get()} call, or if there
   * were no such allocations, does nothing.
   */
  void cleanup();
}
