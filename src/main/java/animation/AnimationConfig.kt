package animation

import android.graphics.RectF
import com.pf.makeupcam.camera.CanvasSize
import app.imageutil.FloatSize
import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationExportType
import com.torletro.youperfect.widgetpool.photoAnimation.AnimationResolutionType
import com.torletro.youperfect.widgetpool.photoAnimation.GifResolutionType

/**
 * Holds the export settings; exportSize is filled in by AnimationExporter.updateEncoder, and
 * cropSizeRect and originalSizeRect must be set before computePreviewRect reads them.
 */
class AnimationConfig(var duration: Double) {
    // The rect of the crop area
    lateinit var cropSizeRect: RectF
    // The rect of the original image
    lateinit var originalSizeRect: RectF
    // The export output file type
    var exportType = AnimationExportType.MP4
    // The export resolution
    var resolution = AnimationResolutionType.Resolution720P
    // The export size
    var exportSize = CanvasSize(0, 0)
    /**
     * Used for the aspect ratio when the crop mode gives none, and caps the GIF side length.
     */
    var boxSize = FloatSize(0f, 0f)

    var gifResolution = GifResolutionType.Resolution480P
    /**
     * Milliseconds per frame; it divides the duration when counting frames, so it must stay above
     * zero.
     */
    var frameDelay = 100L
    var cropRegionMode = CropRotateView.CropRegionMode.ORIGINAL
}
