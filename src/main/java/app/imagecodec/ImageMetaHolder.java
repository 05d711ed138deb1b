package app.imagecodec;

import androidx.annotation.NonNull;

/** Holds the {@link ImageMeta} filled in while parsing an image. */
@Deprecated
public final class ImageMetaHolder
{
  /**
   * The same ImageMeta instance is returned on every call and is filled in place.
   */
  public final ImageMeta meta = new ImageMeta();

  @NonNull
  public ImageMeta getMeta() {
    return meta;
  }
}
