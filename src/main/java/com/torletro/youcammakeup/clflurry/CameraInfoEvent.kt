/*
 * Builds the YMK_Camera_Preview_Size event. The Builder's synchronized map is seeded with
 * manufacturer, model and product when the Builder is created, and library, backCamera and
 * previewSizes add camera details. The event copies the map while holding the map's lock.
 */
package com.torletro.youcammakeup.clflurry

import android.os.Build
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.pf.pfcamera.PfCamera
import com.pf.pfcamera.PfCameraFactory
import java.util.ArrayList
import java.util.Collections

class CameraInfoEvent(builder: Builder) : FlurryBaseEvent("YMK_Camera_Preview_Size", "1") {

    companion object {
        @JvmField
        val GSON: Gson = GsonBuilder().create()
    }

    init {
        newBaseMap().also { params ->
            synchronized(builder.getParams()) { params += builder.getParams() }
            finalizeParams(params)
        }
    }

    class Builder {

        private val params = lazy { createParams() }

        init {
            getParams()["manufacture"] = Build.MANUFACTURER
            getParams()["model"] = Build.MODEL
            getParams()["product"] = Build.PRODUCT
        }

        private fun createParams(): MutableMap<String, String> {
            return Collections.synchronizedMap(HashMap())
        }

        fun build(): CameraInfoEvent {
            return CameraInfoEvent(this)
        }

        fun library(library: PfCameraFactory.CameraLibrary): Builder {
            // The when has no else branch, so a new CameraLibrary constant fails to compile until
            // it is mapped here.
            getParams()["camera_api_version"] = when (library) {
                PfCameraFactory.CameraLibrary.CAMERA_1 -> "1"
                PfCameraFactory.CameraLibrary.CAMERA_2 -> "2"
                PfCameraFactory.CameraLibrary.CAMERA_VIDEO_SOURCE -> "0"
            }
            return this
        }

        fun backCamera(isFacingBack: Boolean): Builder {
            getParams()["camera_direction"] = if (isFacingBack) "BACK" else "FRONT"
            return this
        }

        internal fun getParams(): MutableMap<String, String> = params.value

        /**
         * Sizes become a JSON array of WIDTHxHEIGHT strings; for example, sizes 1280 by 720 and
         * 640 by 480 give ["1280x720","640x480"], and an empty list gives [].
         */
        fun previewSizes(supportedPreviewSizes: MutableList<PfCamera.CameraSize>): Builder {
            val sizeStrList = ArrayList<String>()
            for (size in supportedPreviewSizes) {
                sizeStrList.add("${size.width}x${size.height}")
            }
            getParams()["priview_size_list"] = sizeStrList.let {
                GSON.toJson(it)
            }
            return this
        }
    }
}
