/*
 * Sends a face-tracking event whose only added param is the given face count, as text.
 */
package com.torletro.youcammakeup.clflurry

internal class FaceTrackEvent(val faceCount: Int) : FlurryBaseEvent(EVENT_NAME, EVENT_VERSION) {

    companion object {

        private const val EVENT_NAME = "YMK_Photo_Face_Track"

        private const val EVENT_VERSION = "1"
    }

    init {
        val params = newBaseMap()
        params["face_count"] = faceCount.toString()
        finalizeParams(params)
    }

}
