/*
 * Holds one MakeupCollectionSubItem row, with every field defaulting to an empty string, and turns
 * it into ContentValues keyed by the table's column names for insertion.
 */
package makeup.collection.db

import android.content.ContentValues

class CollectionSubItem(
    val collectionGUID: String = "",
    val apiType: String = "",
    val type: String = "",
    val GUID: String = "",
    val skuGUID: String = "",
    val skuItemGUID: String = "",
    val collectionSubItemMeta: String = ""
) {

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("CollectionGUID", collectionGUID)
        values.put("ApiType", apiType)
        values.put("Type", type)
        values.put("GUID", GUID)
        values.put("SkuGUID", skuGUID)
        values.put("SkuItemGUID", skuItemGUID)
        values.put("CollectionSubItemMeta", collectionSubItemMeta)
        return values
    }

    companion object {
        /**
         * Shared all-empty instance that getByCollectionAndGuid returns when it reads no matching
         * row.
         */
        val EMPTY = CollectionSubItem()
    }
}
