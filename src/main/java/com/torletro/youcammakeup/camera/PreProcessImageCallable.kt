/*
 * Prepares a captured photo for AI recommendation. It tags the event camera type and rejects a
 * missing result, a null image or a recycled image with PreProcessedImageException. Otherwise it
 * returns a face-cropped bitmap, or a scaled image when face cropping gives null.
 */
package com.torletro.youcammakeup.camera

import android.graphics.Bitmap
import com.torletro.youcammakeup.clflurry.EventHelper
import com.pf.makeupcam.camera.LiveMakeupCtrl
import java.util.concurrent.Callable

internal class PreProcessImageCallable internal constructor(private val result: LiveMakeupCtrl.CaptureResult?) : Callable<Bitmap> {
    @Throws(AiRecommendCameraCtrl.PreProcessedImageException::class)
    override fun call(): Bitmap {
        // Set the camera type for event tracking
        EventHelper.setCamType(EventHelper.CamType.AI_TRANSFER_TAKE_PHOTO)

        // Check image status
        val bitmap = result?.image
        // A recycled bitmap can no longer be drawn, so it is treated the same as having no image.
        if (result == null || bitmap == null || bitmap.isRecycled) {
            throw AiRecommendCameraCtrl.PreProcessedImageException("Pre-ProcessImage failed!")
        }

        // Do face cropping
        return AiRecommendCameraCtrl.faceCropFor(result) ?: AiRecommendCameraCtrl.scaledImageFor(result)
    }
}
