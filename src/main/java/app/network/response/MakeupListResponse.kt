/*
 * Lists makeup entries from the server, each with an id, a guid, edit-mode and live-mode flags and
 * a last-modified value; every field has a default.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class MakeupListResponse(
    val items: List<Item> = listOf()
) : GsonBaseResponse() {

    @Gsonlizable
    data class Item(
        val mkId: String  = "",
        val guid: String = "",
        val editMode: Boolean = false,
        val liveMode: Boolean = false,
        val lastModified: Long = 0
    )
}
