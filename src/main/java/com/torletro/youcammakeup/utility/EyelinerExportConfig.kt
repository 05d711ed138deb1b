/*
 * A RegionConfig subclass that Gson fills with one integer.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
internal class EyelinerExportConfig : RegionConfig() {
    /**
     * Read from the JSON key eyeliner_export; it is -1 until set.
     */
    @SerializedName("eyeliner_export")
    val eyelinerExportPayload = -1

}
