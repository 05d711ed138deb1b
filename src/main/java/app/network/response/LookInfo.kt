/*
 * Gson model for a look, mapping the look_thumb and look_name JSON keys to Kotlin properties.
 */
package app.network.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class LookInfo {
    val deeplink: String = ""
    @SerializedName("look_thumb")
    val lookThumbnailUrl: String = ""
    @SerializedName("look_name")
    val lookName: String = ""
}
