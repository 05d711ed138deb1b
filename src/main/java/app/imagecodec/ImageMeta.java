/*
 * Holds an image's size, orientation and format; parseImageMeta2 fills width and height through
 * the ImageSizeSink setters, then sets format and orientation.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.UIImageFormat;
import com.torletro.youcammakeup.jniproxy.UIImageOrientation;

/** Size, orientation and format of an image. */
@SuppressWarnings("WeakerAccess") // To allow public access
@Deprecated
public final class ImageMeta implements ImageSizeSink
{
  /**
   * No rotation and unknown format remain until parsing sets them.
   */
  public UIImageOrientation orientation = UIImageOrientation.ImageRotate0;
  public UIImageFormat format = UIImageFormat.FORMAT_UNKNOWN;
  public long width;
  public long height;

  public UIImageFormat getFormat() {
    return format;
  }

  public UIImageOrientation getOrientation() {
    return orientation;
  }

  public long getHeight() {
    return height;
  }

  public long getWidth() {
    return width;
  }

  @Override
  public void setWidth(long value) {
    width = value;
  }

  @Override
  public void setHeight(long value) {
    height = value;
  }
}
