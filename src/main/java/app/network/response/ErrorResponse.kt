/*
 * Models an error reply from the server, made of a numeric code and type, a message, products,
 * event maps, a session id and a Misc block of color and pattern lists. Every constructor
 * parameter has a default, so an instance can be built with no arguments.
 */
package app.network.response

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ErrorResponse(
    val errorCode: Int = -1,
    val errorType: String = "",
    private val errorMessage: String = "",
    val products: List<Any> = listOf(),
    val minerixEvent: MinerixEvent = MinerixEvent(),
    val sessionId: String = "",
    val misc: Misc = Misc()
) : GsonBaseResponse() {

    @Gsonlizable
    data class MinerixEvent(
        val events: List<Map<String, String>> = listOf()
    )

    @Gsonlizable
    data class Misc(
        @SerializedName("blush_colors")
        private val blushColors: List<String> = listOf(),

        @SerializedName("eyeshadow_colors")
        private val eyeshadowColors: List<String> = listOf(),

        @SerializedName("lipstick_colors")
        private val lipstickColors: List<String> = listOf(),

        @SerializedName(value = "blush_pf_colors")
        private val blushPfColors: List<String> = listOf(),

        @SerializedName(value = "eyeshadow_pf_colors")
        private val eyeshadowPfColors: List<String> = listOf(),

        @SerializedName(value = "lipstick_pf_colors")
        private val lipstickPfColors: List<String> = listOf(),

        @SerializedName(value = "lipstick_patterns")
        private val lipstickPatterns: List<String> = listOf()
    )
}
