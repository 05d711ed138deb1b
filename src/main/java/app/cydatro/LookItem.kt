/*
 * Holds one look's fields as an immutable value that is put together through a mutable Builder,
 * then turned into ContentValues keyed by column name for a database write. Builder fields left
 * unset fall back to a -1 category id and timestamp, empty guid and json, both modes on and not
 * premium.
 */
package app.cydatro

import android.content.ContentValues

class LookItem private constructor(
        val categoryId: Long,
        val guid: String,
        val lastModified: Long,
        val editMode: Boolean,
        val liveMode: Boolean,
        val isPremium: Boolean,
        val json: String) {

    /**
     * As a data class, two builders compare equal and can be copied by their current settings,
     * even though the fields are private.
     */
    data class Builder(
            private var categoryId: Long = -1,
            private var guid: String = "",
            private var lastModified: Long = -1,
            private var editMode: Boolean = true,
            private var liveMode: Boolean = true,
            private var isPremium: Boolean = false,
            private var json: String = ""
    ) {
        fun setCategoryId(categoryId: Long) = apply { this.categoryId = categoryId }
        fun setGuid(guid: String) = apply { this.guid = guid }
        fun setLastModified(lastModified: Long) = apply { this.lastModified = lastModified }
        fun setEditMode(editMode: Boolean) = apply { this.editMode = editMode }
        fun setLiveMode(liveMode: Boolean) = apply { this.liveMode = liveMode }
        fun setPremium(isPremium: Boolean) = apply { this.isPremium = isPremium }
        fun setJson(json: String) = apply { this.json = json }
        /**
         * Copies the current settings into a new LookItem, so the same builder can be changed and
         * built again without touching items already built.
         */
        fun build(): LookItem =
                LookItem(
                        categoryId,
                        guid,
                        lastModified,
                        editMode,
                        liveMode,
                        isPremium,
                        json)
    }

    /**
     * Puts every field into the ContentValues; the Boolean flags go in as Boolean values.
     */
    fun toContentValues() = ContentValues().apply {
        put("categoryId", categoryId)
        put("lastModified", lastModified)
        put("guid", guid)
        put("editMode", editMode)
        put("liveMode", liveMode)
        put("json", json)
        // Rows written from here are always stored as not deleted
        put("isDeleted", 0)
        put("isPremium", isPremium)
    }

    companion object {
        /**
         * Built once from the Builder defaults, so every call to empty() returns this same
         * instance with categoryId -1.
         */
        private val EMPTY = Builder().build()

        @JvmStatic
        fun empty(): LookItem = EMPTY
    }
}
