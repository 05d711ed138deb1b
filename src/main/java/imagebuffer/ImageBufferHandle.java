/*
 * Pairs a long handle with an image buffer wrapper; the handle is final, but the public buffer
 * field can be reassigned.
 */
package imagebuffer;

import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

public class ImageBufferHandle {
  public final long handle;
  public ImageBufferWrapper buffer;

  public ImageBufferHandle(long handle, ImageBufferWrapper buffer) {
    this.handle = handle;
    this.buffer = buffer;
  }

  public ImageBufferWrapper getBuffer() {
    return buffer;
  }
}
