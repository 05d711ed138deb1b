/*
 * Gson response holding a list of typed string results, where only each value is exposed.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class ResultResponse2 : GsonBaseResponse() {

    val results: List<Result2> = emptyList()

    @Gsonlizable
    class Result2 {
        private val type: String = ""
        val value: String = ""
    }
}
