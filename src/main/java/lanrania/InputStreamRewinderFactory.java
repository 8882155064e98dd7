/*
 * Builds InputStreamRewinder instances that all share one array pool, so each wrapped stream can
 * be read again from its start.
 */
package lanrania;

import java.io.InputStream;

@SuppressWarnings("rawtypes")
public final class InputStreamRewinderFactory implements RewinderFactory {
  public final ArrayPool arrayPool;

  public InputStreamRewinderFactory(ArrayPool arrayPool) {
    this.arrayPool = arrayPool;
  }

  @Override
  public Rewinder build(Object data) {
    // The cast is unchecked, so data of any other type throws ClassCastException; getDataClass
    // reports the accepted type.
    InputStream stream = (InputStream) data;
    return new InputStreamRewinder(stream, arrayPool);
  }

  @Override
  public Class<InputStream> getDataClass() {
    return InputStream.class;
  }
}
