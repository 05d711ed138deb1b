/*
 * Holds one category's fields, along with the LookItem list that belongs to it, as an immutable
 * value built through a mutable Builder. toContentValues writes only the category's own columns
 * and leaves out looks, so the list travels with the object but is not part of that row. Unset
 * builder fields fall back to -1 ids and timestamps, empty names, both modes on and an empty list.
 */
package app.cydatro

import android.content.ContentValues
import java.util.Collections

class PelneVel private constructor(
        val categoryId: Long,
        val lastModified: Long,
        val internalName: String,
        val name: String,
        val editMode: Boolean,
        val liveMode: Boolean,
        val looks: List<LookItem>) {

    data class Builder(
            private var categoryId: Long = -1,
            private var lastModified: Long = -1,
            private var internalName: String = "",
            private var name: String = "",
            private var editMode: Boolean = true,
            private var liveMode: Boolean = true,
            private var looks: List<LookItem> = Collections.emptyList()
    ) {
        fun setCategoryId(categoryId: Long) = apply { this.categoryId = categoryId }
        fun setLastModified(lastModified: Long) = apply { this.lastModified = lastModified }
        fun setInternalName(internalName: String) = apply { this.internalName = internalName }
        fun setName(name: String) = apply { this.name = name }
        fun setEditMode(editMode: Boolean) = apply { this.editMode = editMode }
        fun setLiveMode(liveMode: Boolean) = apply { this.liveMode = liveMode }
        /**
         * Stores the reference that is passed in without copying it, so later changes to a mutable
         * list show through in any PelneVel built from it.
         */
        fun setLooks(looks: List<LookItem>) = apply { this.looks = looks }
        fun build(): PelneVel =
                PelneVel(
                        categoryId,
                        lastModified,
                        internalName,
                        name,
                        editMode,
                        liveMode,
                        looks)
    }

    /**
     * Writes the id, timestamp, both names and both mode flags; the looks list has no entry here.
     */
    fun toContentValues() = ContentValues().apply {
        put("categoryId", categoryId)
        put("lastModified", lastModified)
        put("internalName", internalName)
        put("name", name)
        put("editMode", editMode)
        put("liveMode", liveMode)
        // Rows written from here are always stored as not deleted
        put("isDeleted", 0)
    }

    companion object {
        /**
         * setCategoryId(-1) repeats the builder default, so EMPTY has id -1, empty names and no
         * looks, and empty() returns this one shared instance.
         */
        private val EMPTY = Builder()
                .setCategoryId(-1)
                .build()

        @JvmStatic
        fun empty(): PelneVel = EMPTY
    }
}
