/*
 * A RegionConfig subclass that Gson fills with one integer.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
internal class EyelashExportConfig : RegionConfig() {
    /**
     * Read from the JSON key eyelash_export; it is -1 until set.
     */
    @SerializedName("eyelash_export")
    val eyelashExportPayload = -1

}
