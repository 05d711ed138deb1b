/*
 * Turns the detector's face list into PigeonBeautyAgent detection results and sends them through
 * result, multiplying every coordinate by scale. If faces are found, it analyzes the image buffer,
 * adds optional extra landmarks and head pose for each face, appends one "face" object per face to
 * detectedObjects, and can apply that face data through helper before it replies. If the list is
 * null or empty, it replies with one object that covers the whole bitmap. Every path releases
 * imageBuffer and recycles bitmap after replying, and both detection paths then call
 * finishFaceDetection.
 */
package com.torletro.youcammakeup.utility

import android.graphics.Bitmap
import android.graphics.PointF
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonBeautyAgent
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import face.data.FaceData

/**
 * detectedObjects is appended to and never cleared, so any entries it already holds are sent along
 * with the new faces.
 */
class FaceDataCallback(
    private val bitmap: Bitmap,
    private val scale: Float,
    private val request: PigeonBeautyAgent.FaceDetectionResult,
    private val result: PigeonBeautyAgent.Result2<PigeonBeautyAgent.FaceDetectionResult>,
    private val imageBuffer: ImageBufferWrapper,
    private val helper: AIBeautyAgentHelper,
    private val useExtraPoints: Boolean,
    private val includeHeadPose: Boolean,
    private val detectedObjects: ArrayList<PigeonBeautyAgent.DetectedObject>,
    private val applyToFaces: Boolean,
) : VenusHelper.FaceDetectionListener {
    /**
     * A null list and an empty list both take the whole-image branch.
     */
    override fun onFacesDetected(faceDataList: List<FaceData>?) {
        if (!faceDataList.isNullOrEmpty()) {
            VenusPhotoHolder.getInstance().analyzeImage(imageBuffer.imageBuffer)
            val extraPoints = if (useExtraPoints) {
                // Any exception during extraction becomes an empty list, so faces are still
                // reported, only without extra landmarks.
                runCatching {
                    VenusHelper.getInstance().extractExtraPoints(imageBuffer, faceDataList)
                }.getOrElse { emptyList() }
            } else {
                emptyList()
            }
            faceDataList.forEachIndexed { index, faceData ->
                val point2Landmarks = if (useExtraPoints) {
                    // Extra points are matched to faces by position in the list; a missing entry,
                    // such as after a failed extraction, gives that face no landmarks instead of
                    // throwing.
                    val faceExtraPoints = extraPoints!!.getOrNull(index).orEmpty()
                    // Each point is scaled, so (200, 300) with scale 0.5 becomes (100.0, 150.0).
                    faceExtraPoints.map { point: PointF ->
                        PigeonBeautyAgent.Point2.Builder()
                            .setX((point.x * scale).toDouble())
                            .setY((point.y * scale).toDouble())
                            .build()
                    }
                } else {
                    emptyList()
                }
                val headPose = if (includeHeadPose) {
                    // Pose comes from the face's rough rect, and pitch, yaw and roll are widened
                    // to Double.
                    VenusHelper.getInstance().getFacePose(faceData.originalRoughFaceRect).let { pose ->
                        PigeonBeautyAgent.HeadPose.Builder()
                            .setPitch(pose.pitch.toDouble())
                            .setYaw(pose.yaw.toDouble())
                            .setRoll(pose.roll.toDouble())
                            .build()
                    }
                } else {
                    null
                }
                val extraNamedPoints = mutableMapOf<String, PigeonBeautyAgent.Point2>()
                // Visible is true only when attributes exist and report valid; null attributes or
                // any exception give false.
                val isValid = runCatching {
                    faceData.attributes?.isValid == true
                }.getOrElse { false }
                // Width and height come from the rect edges and are then scaled, so left 40 and
                // right 140 with scale 2 give left 80.0 and width 200.0.
                val detectedObject = PigeonBeautyAgent.DetectedObject.Builder()
                    .setLeft((faceData.faceRect.left * scale).toDouble())
                    .setTop((faceData.faceRect.top * scale).toDouble())
                    .setWidth(((faceData.faceRect.right - faceData.faceRect.left) * scale).toDouble())
                    .setHeight(((faceData.faceRect.bottom - faceData.faceRect.top) * scale).toDouble())
                    .setLabel("face")
                    .setLandmarks(point2Landmarks)
                    .setHeadPose(headPose)
                    .setExtraPoints(extraNamedPoints)
                    .setVisible(isValid)
                    .build()
                detectedObjects.add(detectedObject)
            }
            // This runs only after every face has been appended, and it uses the bitmap, so it
            // must come before the recycle below.
            if (applyToFaces) {
                AIBeautyAgentHelper.applyFaceDataOf(
                    helper = helper,
                    bitmap = bitmap,
                    objects = detectedObjects,
                    scale = scale,
                )
            }
            val response = PigeonBeautyAgent.FaceDetectionResult.Builder()
                .setRequestId(request.requestId)
                .setImageUrl(request.imageUrl)
                .setObjects(detectedObjects)
                .build()
            // The reply is sent first, and only then are the native buffer and bitmap freed;
            // neither may be touched after this point.
            result.onSuccess(response)
            imageBuffer.release()
            bitmap.recycle()
            AIBeautyAgentHelper.finishFaceDetection(helper)
        } else {
            // No face found: report the whole image as one face.
            val mockObject = PigeonBeautyAgent.DetectedObject.Builder()
                .setLeft(0.0)
                .setTop(0.0)
                .setWidth(bitmap.width.toDouble() * scale)
                .setHeight(bitmap.height.toDouble() * scale)
                .setLabel("face")
                .setLandmarks(emptyList())
                .setHeadPose(null)
                .setExtraPoints(mutableMapOf())
                .build()

            // The fallback reply holds only the whole-image object, for example 500.0 × 400.0 for
            // a 1000 × 800 bitmap at scale 0.5.
            val response = PigeonBeautyAgent.FaceDetectionResult.Builder()
                .setRequestId(request.requestId)
                .setImageUrl(request.imageUrl)
                .setObjects(listOf(mockObject))
                .build()

            result.onSuccess(response)
            imageBuffer.release()
            bitmap.recycle()
            AIBeautyAgentHelper.finishFaceDetection(helper)
        }
    }

    /**
     * Cancellation reports an error with the message "onCancel" and frees the same buffer and
     * bitmap.
     */
    override fun onCancel() {
        result.onError(Throwable("onCancel"))
        imageBuffer.release()
        bitmap.recycle()
    }
}
