package app.core;

import androidx.annotation.Nullable;

import java.io.File;

/** Util for java.lang.Object. */
public class ObjectUtils {
  /**
   * Throws if the given object is null.
   */
  public static <T> T requireNonNull(T object) {
    // The check is explicit, so the thrown NullPointerException carries no message.
    if (object == null) {
      throw new NullPointerException();
    }
    return object;
  }

  /**
   * Delete quietly a file named {@code filePath}.
   */
  public static void deleteFileQuietly(String filePath) {
    // A null path is a no-op, not an error.
    if (filePath == null) {
      return;
    }

    try {
      File file = new File(filePath);
      if (file.exists()) {
        file.delete();
      }
    } catch (SecurityException e) {
      // Ignore.
    }
  }

  /**
   * Returns {@code first} if it is not null, otherwise {@code second}, which must not be null.
   */
  public static <T> T firstNonNull(@Nullable T first, @Nullable T second) {
    // second is checked only when first is null, so a null second passes as long as first is set.
    return first != null ? first : requireNonNull(second);
  }
}
