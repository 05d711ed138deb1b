/*
 * Carries a server response's album info list, which starts empty and is exposed as a plain Java
 * field.
 */
package app.network.response

import album.model.AlbumInfo
import com.pf.common.gson.Gsonlizable
import java.util.Collections
import kotlin.jvm.JvmField

@Gsonlizable
class CategoryListResponse : GsonBaseResponse() {
    @JvmField
    var categoryList: List<AlbumInfo> = Collections.emptyList()
}
