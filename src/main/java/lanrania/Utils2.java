/*
 * Static helpers: main-thread checks based on Looper, small collection and equality helpers, hash
 * combining, hex encoding of byte arrays, and bitmap memory sizing. The only state is a shared
 * 64-char buffer that bytesToHex uses under its own lock.
 */
package lanrania;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;

public final class Utils2 {
  public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
  /**
   * Reused only for 32-byte inputs, and only while synchronized on itself.
   */
  public static final char[] hexBuffer = new char[64];

  public static void assertMainThread() {
    if (!isMainThread()) {
      throw new IllegalArgumentException("You must call this method on the main thread");
    }
  }
  public static boolean isMainThread() {
    // True when the calling thread's Looper is the main Looper; a thread without a Looper gets
    // null and so does not count as main.
    return Looper.myLooper() == Looper.getMainLooper();
  }
  public static boolean isNotMainThread() {
    return !isMainThread();
  }

  public static <T> Queue<T> createQueue(int initialSize) {
    return new ArrayDeque<T>(initialSize);
  }

  public static <T> List<T> nonNullList(Collection<T> collection) {
    // Copies into a new list in iteration order and skips null elements; the input collection
    // itself is not changed.
    List<T> list = new ArrayList<>(collection.size());
    for (T t : collection) {
      if (t != null) {
        list.add(t);
      }
    }
    return list;
  }

  public static boolean isValidDimensions(int width, int height) {
    // Integer.MIN_VALUE is accepted as a special size.
    final boolean isWidthValid = width > 0 || width == Integer.MIN_VALUE;
    final boolean isHeightValid = height > 0 || height == Integer.MIN_VALUE;
    return isWidthValid && isHeightValid;
  }

  public static boolean areEqual(Object a, Object b) {
    // Null-safe: two nulls are equal, while a null and a non-null value are not.
    return a == null ? b == null : a.equals(b);
  }

  public static boolean areEqualDeep(Object a, Object b) {
    // Model instances are compared with isEquivalentTo instead of equals.
    return a == null
            ? b == null
            : (a instanceof Model ? ((Model) a).isEquivalentTo(b) : a.equals(b));
  }

  public static int combineHash(Object o, int previous) {
    // Example: previous 1 and an object hashing to 5 give 31 + 5 = 36; a null object adds 0.
    int hash = previous * 31;
    hash += o == null ? 0 : o.hashCode();
    return hash;
  }

  public static int hashFloat(float n) {
    final int FLOAT_MULTIPLIER = 31;
    final int FLOAT_START_HASH = 17;
    int result = FLOAT_START_HASH;
    // The result is 527 plus the float's raw bits, so 0.0f and -0.0f hash differently.
    result = FLOAT_MULTIPLIER * result + Float.floatToIntBits(n);
    return result;
  }

  public static String bytesToHex(byte[] bytes) {
    synchronized (hexBuffer) {
      // The shared buffer fits a 32-byte digest; other lengths get a buffer of their own size.
      char[] hexChars = bytes.length * 2 == hexBuffer.length ? hexBuffer : new char[bytes.length * 2];
      for (int j = 0; j < bytes.length; j++) {
        // Masking to 0-255 keeps negative bytes correct; for example, -1 becomes 255 and is
        // written as "ff".
        int v = bytes[j] & 0xFF;
        hexChars[j * 2] = HEX_DIGITS[v >>> 4];
        hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
      }
      // The String copies the chars, so later reuse of the shared buffer does not change strings
      // already returned.
      return new String(hexChars);
    }
  }

  public static int getBitmapByteSize(int width, int height, Bitmap.Config config) {
    // A null config is treated as ARGB_8888.
    if (config == null) {
      config = Bitmap.Config.ARGB_8888;
    }

    final int bytesPerPixel;
    switch (config) {
      case ALPHA_8:
        bytesPerPixel = 1;
        break;
      case RGB_565:
      case ARGB_4444:
        bytesPerPixel = 2;
        break;
      case RGBA_F16:
        bytesPerPixel = 8;
        break;
      case ARGB_8888:
      default:
        bytesPerPixel = 4;
    }
    // Example: 100 by 50 in RGB_565 gives 100 * 50 * 2 = 10000 bytes.
    return width * height * bytesPerPixel;
  }

  @TargetApi(19)
  public static int getBitmapAllocationSize(Bitmap bitmap) {
    // Recycled bitmaps are rejected up front, with their size and config included in the message.
    if (bitmap.isRecycled()) {
      throw new IllegalStateException("Cannot obtain size for "
              + "recycled Bitmap: " + bitmap
              + "[" + bitmap.getWidth() + "x" + bitmap.getHeight() + "] " + bitmap.getConfig());
    }

    try {
      return bitmap.getAllocationByteCount();
    } catch (NullPointerException e) {
      // Fall back to row bytes times height.
      return bitmap.getHeight() * bitmap.getRowBytes();
    }
  }
}
