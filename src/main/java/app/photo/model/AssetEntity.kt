package app.photo.model

import android.net.Uri
import com.fluttercandies.photo_manager.core.utils.IDBUtils
import com.fluttercandies.photo_manager.core.utils.MediaStoreUtils
import java.io.File

data class AssetEntity(
    val id: Long,
    val path: String,
    val duration: Long,
    val createDt: Long,
    val width: Int,
    val height: Int,
    val type: Int,
    val displayName: String,
    val modifiedDate: Long,
    val orientation: Int,
    val isFavorite: Boolean = false,
    val lat: Double? = null,
    val lng: Double? = null,
    val androidQRelativePath: String? = null,
    val mimeType: String? = null
) {
    /**
     * Computed once at construction. When IDBUtils.isAboveAndroidQ is false it is the parent directory of
     * path, which is null for a bare file name.
     */
    val relativePath: String? =
        if (IDBUtils.isAboveAndroidQ)
            androidQRelativePath
        else
            File(path).parent

    val uri: Uri
        get() {
            // Rebuilt from id and type on every access.
            return MediaStoreUtils.getUri(id, MediaStoreUtils.convertTypeToMediaType(type))
        }
}
