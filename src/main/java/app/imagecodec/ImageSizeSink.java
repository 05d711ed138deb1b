package app.imagecodec;

/**
 * Receives the pixel size found while decoding the image header.
 */
@SuppressWarnings("WeakerAccess") // To allow public access
@Deprecated
public interface ImageSizeSink
{
  void setWidth(long value);
  void setHeight(long value);
}
