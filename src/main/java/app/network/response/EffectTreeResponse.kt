/*
 * Models a category tree of effects: effectTree lists EffectCategory entries, and each category
 * lists EffectItem2 items that are identified by guid and carry a usage type and supported types.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class EffectTreeResponse : GsonBaseResponse() {
    val effectTree: List<EffectCategory> = emptyList()

    @Gsonlizable
    class EffectCategory {
        private val categoryId = 0L
        private val lastModified = 0L
        val effects: List<EffectItem2> = emptyList()
        private val subCategoryList: List<String> = emptyList()
    }

    @Gsonlizable
    class EffectItem2 {
        val lastModified = 0L
        private val tid = 0L
        val guid: String = ""
        val usageType: String = ""
        val supportTypes: List<String> = emptyList()
    }
}
