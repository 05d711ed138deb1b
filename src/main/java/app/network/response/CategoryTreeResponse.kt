/*
 * Gson response shape for a makeup category tree, in which each category carries its items and may
 * nest further categories. Defaults apply to fields missing from the JSON, and the private setters
 * keep values read-only to other code.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class CategoryTreeResponse : GsonBaseResponse() {

    val tree: List<MakeupCategory> = emptyList()

    @Gsonlizable
    class MakeupCategory {
        val makeupItems: List<MakeupItem> = emptyList()
        private val subCategoryList: List<MakeupCategory> = emptyList()
        var lastModified: Long = 0L
            private set
        var categoryId: Long = 0L
            private set
        val internalName: String = ""

        val editMode: Boolean = true

        val liveMode: Boolean = true
    }

    @Gsonlizable
    class MakeupItem {
        val guid: String = ""
        var lastModified: Long = 0L
            private set
        val editMode: Boolean = true

        val liveMode: Boolean = true
        val payType: String = ""
    }
}
