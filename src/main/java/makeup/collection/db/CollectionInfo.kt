/*
 * Holds one MakeupCollection row and flattens it into ContentValues keyed by that table's column
 * names, storing the read flag as 1 or 0.
 */
package makeup.collection.db

import android.content.ContentValues

class CollectionInfo(
    val collectionGUID: String,
    val collectionMeta: String,
    val isRead: Boolean,
    val collectionSummaryMeta: String
) {
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("CollectionGUID", collectionGUID)
        values.put("CollectionMeta", collectionMeta)
        values.put("is_read", if (isRead) 1 else 0)
        values.put("CollectionSummaryMeta", collectionSummaryMeta)
        return values
    }
}
