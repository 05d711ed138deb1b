/*
 * Turns a face detection on the hairstyle room's image into its reply. For each detected face the
 * photo holder can align, it derives a rect from the landmarks, 84 landmarks and the pose, plus a
 * wider task rect from the detector's rect. It scales all but the pose by scale and appends them
 * to the caller's faceRects and taskRects. The reply takes its image size from base and carries
 * the task rects only as Android platform data. The image buffer is released after either outcome.
 */
package com.torletro.youcammakeup.utility

import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonAIHairstyle
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.jniproxy.UIPose
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.pf.common.utility.Log
import face.data.FaceData

class FaceRectCallback(
    private val imageBuffer: ImageBufferWrapper,
    private val scale: Float,
    private val faceRects: ArrayList<PigeonAIHairstyle.FaceInfo>,
    private val taskRects: ArrayList<Map<String, Any>>,
    private val helper: AIHairStyleHelper,
    private val base: PigeonAIHairstyle.FaceDetectionResult,
    private val callback: PigeonAIHairstyle.HairstyleCallback<PigeonAIHairstyle.FaceDetectionResult>
) : VenusHelper.FaceDetectionListener {

    override fun onCancel() {
        callback.onError(Throwable("onCancel"))
        // The buffer is released here too, because onFacesDetected will not run after a cancel.
        imageBuffer.release()
    }

    // Collects rect, landmarks and pose of every aligned face, scaled by [scale],
    // replies with them and releases the image buffer.
    override fun onFacesDetected(result: List<FaceData>?) {
        if (!result.isNullOrEmpty()) {
            // The holder analyzes the buffer once, before the per-face alignment queries below are
            // made on the same holder.
            VenusPhotoHolder.getInstance().analyzeImage(imageBuffer.imageBuffer)
            for (faceData in result) {
                val faceAlignData = UIMakeupLiveFaceAlignData()
                // A face whose alignment fails, or whose rect below is null, adds to neither list,
                // so the two lists grow together.
                if (VenusPhotoHolder.getInstance().getFaceAlignmentDataForSticker(faceData.faceRect, faceAlignData)) {
                    val faceAngle: UIPose = VenusHelper.getInstance().getFacePose(faceData.faceRect)
                    val pointsData = Array(84) { UIFacePoint() }
                    // Each entry keeps what getFacePointFromFaceAlignData returned while filling
                    // that point; calculateFaceRect gets both arrays.
                    val invalids = BooleanArray(84) {
                        VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(it, faceAlignData, pointsData[it])
                    }
                    val dedicatedRectF: FloatArray = VenusHelper.getInstance().calculateFaceRect(pointsData, invalids)
                        ?: continue
                    val faceTop = faceData.faceRect.top
                    // The task rect reaches 40% of the face height above the face, but not above the image.
                    val margin = (faceTop - (faceData.faceRect.bottom - faceTop) * 0.4).coerceAtLeast(0.0)
                    // Example: a detector rect with top 100, bottom 300 and scale 2 gives margin
                    // 100 - 200*0.4 = 20, so the task top is 40 and the height (300 - 20)*2 = 560;
                    // the height runs from the raised top to the face's bottom.
                    val taskRect = hashMapOf<String, Any>(
                        "left" to (faceData.faceRect.left * scale).toDouble(),
                        "top" to margin * scale.toDouble(),
                        "width" to ((faceData.faceRect.right - faceData.faceRect.left) * scale).toDouble(),
                        "height" to (faceData.faceRect.bottom - margin) * scale.toDouble()
                    )

                    // dedicatedRectF is read as left, top, right, bottom; the angles go out
                    // unscaled.
                    val faceInfo = PigeonAIHairstyle.FaceInfo.Builder()
                        .setLeft((dedicatedRectF[0] * scale).toDouble())
                        .setTop((dedicatedRectF[1] * scale).toDouble())
                        .setRight((dedicatedRectF[2] * scale).toDouble())
                        .setBottom((dedicatedRectF[3] * scale).toDouble())
                        .setType("face")
                        .setLandmarks(
                            List(84) {
                                PigeonAIHairstyle.Point.Builder()
                                    .setX((pointsData[it].x * scale).toDouble())
                                    .setY((pointsData[it].y * scale).toDouble())
                                    .build()
                            }
                        )
                        .setYaw(faceAngle.yaw.toDouble())
                        .setPitch(faceAngle.pitch.toDouble())
                        .setRoll(faceAngle.roll.toDouble())
                        .build()
                    faceRects.add(faceInfo)
                    taskRects.add(taskRect)
                }
            }
        }

        // Runs on the whole list, also when it is empty; taskRects are not passed, so they keep
        // the detector-based values.
        helper.expandCloseRectsOf(faceRects)
        val resp = PigeonAIHairstyle.FaceDetectionResult.Builder()
            .setImageWidth(base.imageWidth)
            .setImageHeight(base.imageHeight)
            .setPlatformData(
                if (taskRects.isEmpty()) {
                    // Without any aligned face the platform data is null rather than an empty
                    // list.
                    null
                } else {
                    hashMapOf<String, Any>("androidOnlyTaskRects" to taskRects)
                }
            )
            .setFaces(faceRects)
            .build()

        Log.debug(
            "AIHairStyleHelper",
            "[onFaceDetection] total=${faceRects.size} " +
                "faceIndex=${helper.faceIndex} " +
                "rects=${faceRects.map { f -> "(${f.left},${f.top},${f.right},${f.bottom})" }} " +
                "androidOnlyTaskRects=$taskRects"
        )

        callback.onSuccess(resp)
        // Released only after the reply is sent.
        imageBuffer.release()
    }
}
