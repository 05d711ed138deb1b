/*
 * Renders the body-tuned result for export on an offscreen GL buffer at the requested size. A
 * fresh filter group is built: src is scaled to the export size as its base, and landmarks are
 * copied from the model's preview filter group. Each record in the model's recordList then pushes
 * its shape parameters into the group. When a record's uuid changes or the record is ready, the
 * current result is rendered and fed back in as the new source, so the edits stack. A null or
 * empty list returns the scaled source unrendered. The renderer and buffer are released in every
 * case.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.app.Application
import android.graphics.Bitmap
import android.opengl.GLES20
import app.imageutil.IntSize
import com.torletro.clgpuimage.ImageRenderer
import com.torletro.youperfect.kernelctrl.gpuimage.BodyTunerFilterGroup
import com.torletro.youperfect.widgetpool.panel.addphotopanel.BodyTunerImageHelper
import com.pf.common.utility.Log
import gl.export.PhotoExportRenderer
import javax.microedition.khronos.egl.EGL10

private const val TAG = "BodyTunerViewModel"

class BodyTunerExporter(
    private val application: Application,
    private val model: BodyTunerViewModel,
) : BodyTunerImageHelper.Exporter {
    override fun exportBitmap(src: Bitmap, exportSize: IntSize): Bitmap? {
        val context = application.baseContext
        val group = BodyTunerFilterGroup(context).apply {
            setEngineSkeleton(model.previewBitmap)
        }
        val mask = Bitmap.createScaledBitmap(
            src,
            exportSize.widthValue,
            exportSize.heightValue,
            true
        )
        group.setNoEffectBitmap(mask)

        // Landmarks found on the preview are scaled up to the export size. For example, a
        // 3000-pixel-wide mask over a 1000-pixel preview gives a scale of 3.0. A missing preview
        // or one with zero width falls back to 1, which avoids dividing by zero.
        val previewBitmap = model.filterGroup.getSourceBitmap()
        val scale = if (previewBitmap != null && previewBitmap.width > 0) {
            mask.width / previewBitmap.width.toFloat()
        } else 1f
        model.applyLandmarksFor(mask, model.filterGroup, scale, group)

        val exportRenderer = PhotoExportRenderer(group)
        exportRenderer.setBitmap(mask, false)

        val buffer = ImageRenderer(
            exportSize.widthValue,
            exportSize.heightValue,
            EGL10.EGL_NO_CONTEXT
        ).apply {
            setRenderer(exportRenderer)
        }

        // A negative selection, such as -1, is clamped to body 0.
        val index = if (model.currentRecord.selectedIndex < 0) 0 else model.currentRecord.selectedIndex
        Log.w(TAG, "first index: $index")
        group.setBodyRects(model.boundingBoxesEngine)
        group.setSelectedIndex(index)

        val list = model.recordList

        var output = try {
            // The value of this if/else becomes output. The finally block only releases resources
            // and does not change it.
            if (!list.isNullOrEmpty()) {
            // Because lastUUID starts at the first record's uuid, the first record re-renders only
            // if it is ready. For uuids A, A, B, only the step into B renders midway.
            var lastUUID = list.first().uuid
            for (record in list) {
                // Continue from the rendered result when the record belongs to another image.
                if (record.uuid != lastUUID || record.isReady) {
                    // Rendering here turns every parameter set so far into a bitmap that becomes
                    // the new source. The !! throws if the buffer yields no bitmap.
                    buffer.render()
                    val rotatedBmp = buffer.getBitmap()!!
                    group.setNoEffectBitmap(rotatedBmp)
                    exportRenderer.setBitmap(rotatedBmp, false)
                    lastUUID = record.uuid
                    Log.w(TAG, "replace image source done. body index: ${record.selectedIndex}")
                    // After the source is replaced, the body rects and this record's selected
                    // index are set again before the frame is drawn.
                    group.setBodyRects(model.boundingBoxesEngine)
                    group.setSelectedIndex(record.selectedIndex)
                    exportRenderer.drawFrame()
                }
                // Each record's fields are passed to the group setters in the fixed order below.
                // Records with the same uuid that are not ready set their values with no render
                // between them.
                val enhance = record.shape
                Log.w(TAG, "Export enhance:${enhance.intensity}")
                group.setEnhanceParam(enhance)

                val slim = record.slimParam
                Log.w(TAG, "Export slim:${slim.intensity}")
                group.setSlimParam(slim)

                val waist = record.arm
                Log.w(TAG, "Export waist:${waist.intensity}")
                group.setWaistParams(waist)

                val waistline = record.hand
                Log.w(TAG, "Export waistline:${waistline.intensity}")
                group.setWaistlineParam(waistline)

                val arms = record.face
                Log.w(TAG, "Export arms:${arms.intensity}")
                group.setArmsParam(arms)

                val legs = record.waist
                Log.w(TAG, "Export legs:${legs.intensity}")
                group.setLegsParam(legs)

                val shoulder = record.leftThigh
                Log.w(TAG, "Export shoulder:${shoulder.intensity}")
                group.setShoulderParam(shoulder)

                val breast = record.rightThigh
                Log.w(TAG, "Export breast:${breast.intensity}")
                group.setBreastParam(breast)

                val hip = record.crotch
                Log.w(TAG, "Export hip:${hip.intensity}")
                group.setHipParam(hip)

                val neck = record.calf
                Log.w(TAG, "Export neck:${neck.intensity}")
                group.setNeckParam(neck)

                val width = record.chest
                Log.w(TAG, "Export width:${width.intensity}, protectHead: ${width.protectHead}")
                group.setWidthParam(width)

                val belly = record.hip
                Log.w(TAG, "Export belly:${belly.intensity}")
                group.setBellyParam(belly)

                val lean = record.foot
                Log.w(TAG, "Export lean:${lean.intensity}")
                group.setLeanParam(lean)
            }
            buffer.render()
            // There is no !! here, so a null bitmap is returned to the caller as null.
            val rotatedBmp = buffer.getBitmap()
            // The GL error queue is drained until GL_NO_ERROR. Only GL_OUT_OF_MEMORY is turned
            // into an OutOfMemoryError; any other error codes are read and dropped.
            var glError = GLES20.glGetError()
            while (glError != GLES20.GL_NO_ERROR) {
                if (glError == GLES20.GL_OUT_OF_MEMORY) {
                    throw OutOfMemoryError(glError.toString())
                }
                glError = GLES20.glGetError()
            }
            rotatedBmp
            } else {
                mask
            }
        } finally {
            // Runs whether or not anything above threw.
            releaseResources(exportRenderer, buffer)
        }
        return output
    }

    /**
     * Exceptions are caught and logged, so cleanup in the finally block never replaces the export
     * result.
     */
    fun releaseResources(renderer: PhotoExportRenderer, buffer: ImageRenderer) {
        try {
            renderer.releaseOnGlThread()
            buffer.destroy()
        } catch (e: Exception) {
            Log.error("LayerImageHelper", "releaseResource : $e")
        }
    }
}
