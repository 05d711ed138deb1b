/*
 * Holds the encoding quality and whether to write PNG; getFormat picks PNG when usePng is set and
 * JPEG otherwise, and writeBitmap reads both values.
 */
package app.imagecodec;

import com.torletro.youcammakeup.jniproxy.UIImageFormat;

@Deprecated
public final class EncodeOptions {
  public final boolean usePng;
  public final int quality;

  public EncodeOptions(int quality, boolean usePng) {
    this.quality = quality;
    this.usePng = usePng;
  }

  public UIImageFormat getFormat() {
    return usePng ? UIImageFormat.FORMAT_PNG : UIImageFormat.FORMAT_JPEG;
  }

  public int getQuality() {
    return quality;
  }
}
