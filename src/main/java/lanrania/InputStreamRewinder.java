package lanrania;

import java.io.InputStream;

/**
 * If more than MARK_LIMIT bytes are read before a rewind, the mark may become invalid.
 */
@SuppressWarnings("rawtypes")
public final class InputStreamRewinder implements Rewinder {
  // 5mb.
  private static final int MARK_LIMIT =  5 * 1024 * 1024;

  public final PooledBufferedInputStream bufferedStream;

  public InputStreamRewinder(InputStream is, ArrayPool byteArrayPool) {
    // Mark the start of the stream so it can always be read from the beginning.
    this.bufferedStream = new PooledBufferedInputStream(is, byteArrayPool);
    bufferedStream.mark(MARK_LIMIT);
  }

  /**
   * Every call rewinds to the mark set in the constructor, so each caller reads from the start.
   */
  @Override
  public InputStream get() {
    bufferedStream.reset();
    return bufferedStream;
  }

  @Override
  public void cleanup() {
    bufferedStream.release();
  }
}
