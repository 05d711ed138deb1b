package perspective;

import com.torletro.clgpuimage.BaseGpuFilter;

/**
 * The image source of the perspective tool: the filter that draws the photo a perspective effect is
 * set on (TextureRectangle.setPerspectiveEffectFilter). It draws its input as it is.
 */
public class ImageSource extends BaseGpuFilter {
}
