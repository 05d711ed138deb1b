/*
 * Turns native face detection results into Pigeon bounding boxes for Flutter, scaling each box by
 * the factor used when the image was decoded. It answers the Flutter callback once for each
 * outcome.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.flutter.PigeonAIEnhance
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import face.data.FaceData
import java.util.ArrayList

class FaceDetectionCallback(
    private val scale: Float,
    private val faces: ArrayList<PigeonAIEnhance.DetectedBox>,
    private val data: PigeonAIEnhance.FaceDetectionResult,
    private val result: PigeonAIEnhance.ResultCallback<PigeonAIEnhance.FaceDetectionResult>,
    private val wrapper: ImageBufferWrapper
) : VenusHelper.FaceDetectionListener {


    override fun onFacesDetected(result: MutableList<FaceData>?) {
        // A null result is reported to Flutter as an error; the wrapper is
        // released anyway.
        if (result != null) {
            // For example, a face rect from left 50 to right 150 with scale 2 becomes left 100 and
            // width 200.
            for (faceData in result) {
                val faceRect = faceData.faceRect
                faces.add(
                    PigeonAIEnhance.DetectedBox.DetectedBoxBuilder().setLeft(
                        (faceRect.getLeft() * scale).toDouble()
                    ).setTop(
                        (faceRect.getTop() * scale).toDouble()
                    ).setWidth(((faceRect.getRight() - faceRect.getLeft()) * scale).toDouble()).setHeight(
                        ((faceRect.getBottom() - faceRect.getTop()) * scale).toDouble()
                    ).setLabel("face").build()
                )
            }
            // The session id and image path are copied from the request, so Flutter can match the
            // answer to its call.
            val faceDetectionResult = PigeonAIEnhance.FaceDetectionResult.FaceDetectionResultBuilder()
                .setSessionId(
                    data.getSessionId()
                ).setImagePath(
                    data.getImagePath()
                ).setObjects(faces).build()
            this.result.onSuccess(faceDetectionResult)
        } else {
            this.result.onError(Throwable("onFacesDetected"))
        }
        this.wrapper.release()
    }

    /**
     * A cancelled detection is reported to Flutter as an error, and the wrapper is released here
     * too.
     */
    override fun onCancel() {
        this.result.onError(Throwable("onCancel"))
        this.wrapper.release()
    }
}
