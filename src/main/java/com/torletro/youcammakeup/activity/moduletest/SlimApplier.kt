/*
 * Applies manual slim strokes to the ViewEngine image through VenusSkinBeautifyHelper, blocking on
 * each step. apply validates the type, drag points and intensity, initialises beautify and face
 * alignment at face index 0 with the optional FaceData, then turns each consecutive pair of drag
 * points into one warp from start point to end point. A final status query ends the sequence, and
 * its failure is only logged. Errors are logged and rethrown, and the elapsed time is logged on
 * every exit.
 */
package com.torletro.youcammakeup.activity.moduletest

import android.annotation.SuppressLint
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIWarpParameter
import com.torletro.youcammakeup.kernelctrl.VenusSkinBeautifyHelper
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.pf.common.utility.Log
import face.data.FaceData

/**
 * faceData may be null; listOfNotNull then passes an empty face list to both init calls.
 */
class SlimApplier(
    private val effect: EffectApplier.TestEffect,
    private val faceData: FaceData?
) {

    companion object {
    }

    @SuppressLint("CheckResult")
    fun apply() {
        val startTime = System.currentTimeMillis()

        if (!"SLIM".equals(effect.type?.name, ignoreCase = true)) {
            throw IllegalArgumentException("Effect type must be SLIM for SlimApplier.")
        }

        val dragPoints = effect.dragPoints
        // Each entry is one point given as a two-number list; the count must be even because
        // points are used as start/end pairs, so four points make two strokes.
        if (dragPoints.isNullOrEmpty() || dragPoints.size % 2 != 0) {
            throw IllegalArgumentException("dragPoints must be a non-empty list with an even number of point pairs.")
        }

        // A missing or non-integer value such as "abc" becomes 0, which only logs a warning.
        val intensity = effect.intensity?.toIntOrNull() ?: 0
        if (intensity == 0) {
            Log.warn("SlimApplier", "Slim intensity is 0, the effect may not be visible.")
        }



        Log.debug("SlimApplier", "Premium check for Slim bypassed for testing.")

        val venusHelper = VenusSkinBeautifyHelper.getInstance()

        try {
            // Uses the same buffer id that the source buffer is read from, before any engine work.
            StatusManager.getSharedInstance().setLastUpdateTime(-7L)

            // Initialize body reshape engine
            val sourceBuffer = ViewEngine.getInstance().getOriginalBuffer(-7L)
            if (sourceBuffer == null) {
                Log.error("SlimApplier", "Source buffer is null, cannot initialize beautifier.")
                return
            }

            venusHelper.initBeautifyWithFaces(sourceBuffer, null, false, 0, listOfNotNull(faceData)).blockingGet()

            // Initialisation must come before the warps; a false result throws, and the catch logs
            // it again and rethrows.
            val initBodySuccess = venusHelper.initFaceAlignmentAt(0, listOfNotNull(faceData)).blockingGet()
            if (!initBodySuccess) {
                Log.error("SlimApplier", "Failed to initialize body reshape engine. Aborting.")
                throw IllegalStateException("Body reshape initialization failed.")
            }

            val strokes = dragPoints.chunked(2)

            strokes.forEachIndexed { index, strokePoints ->
                if (strokePoints.size < 2 || strokePoints[0].size != 2 || strokePoints[1].size != 2) {
                    throw IllegalArgumentException("Stroke $index: Malformed coordinate point(s).")
                }

                val startPoint = strokePoints[0]
                val endPoint = strokePoints[1]

                val startPoints = UIFacePoint().apply {
                    setX(startPoint[0])
                    setY(startPoint[1])
                }
                val endPoints = UIFacePoint().apply {
                    setX(endPoint[0])
                    setY(endPoint[1])
                }

                // Every stroke uses the same intensity; the first warp that returns false throws
                // and skips the remaining strokes.
                val resultBlinkQuery = venusHelper.warp(UIWarpParameter(startPoints, endPoints, intensity)).blockingGet()
                if (!resultBlinkQuery) {
                    throw IllegalStateException("Stroke $index: venusHelper.applyBodyReshape failed. start=(${startPoints.getX()}, ${startPoints.getY()}), end=(${endPoints.getX()}, ${endPoints.getY()}), intensity=$intensity")
                } else {
                    Log.debug("SlimApplier", "Successfully applied slim stroke $index.")
                }
            }

            // Finalize body reshape
            val checkDone = venusHelper.queryCheckStatus().blockingGet()
            // Unlike a failed warp, a false final status does not throw.
            if (!checkDone) {
                Log.error("SlimApplier", "Failed to finalize body reshape.")
            }
        } catch (e: Exception) {
            Log.errorWithThrowable("SlimApplier", "A critical error occurred during Slim effect application.", e)
            throw e
        } finally {
            val endTime = System.currentTimeMillis()
            Log.info("SlimApplier", "Slim effect processing finished in ${endTime - startTime}ms.")
        }
    }

}
