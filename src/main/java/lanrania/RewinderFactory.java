package lanrania;

/**
 * Interface for providing Rewinder's the ability to rewind streams and buffers.
 *
 * @param <T> The type of data that can be rewound.
 */
@SuppressWarnings("rawtypes")
public interface RewinderFactory<T> {
  /**
   * Returns the class of data handled by this factory.
   */
  Class<T> getDataClass();

  /**
   * Returns a new rewinder to wrap the given data.
   *
   * @param data The data to be wrapped by the returned {@link Rewinder}.
   */
  Rewinder build(Object data);
}
