/*
 * Builds a Paint by handing a provider's "paint" sub-map to BrushSizeAdapter.
 */
package shape

import android.graphics.Paint

interface PaintProvider : PointReader {
    object PaintHelper {
        fun createPaint(provider: PaintProvider) : Paint {
            val map = provider.map["paint"] as Map<*, *>
            return BrushSizeAdapter(map).toPaint()
        }
    }
}
