/*
 * Holds a list of layout items, each with a guid, a layout string and a private last-modified
 * time; the list starts empty.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable
import java.util.Collections

@Gsonlizable
class LayoutListResponse : GsonBaseResponse() {
    val items: List<Item> = Collections.emptyList()

    @Gsonlizable
    data class Item(
        val guid: String = "",
        val layout: String = "",
        private val lastModified: Long = 0
    )
}
