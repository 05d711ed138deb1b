/*
 * Holds an album's id, name, mutable asset count, type value, and optional modified date.
 */
package app.photo.model

data class AssetPathEntity(
    val id: String,
    val name: String,
    var assetCount: Int,
    val typeInt: Int,
    var isAll: Boolean = false,
    var modifiedDate: Long? = null
)
