/*
 * Binds an SKU to one of its palettes and a category. It exposes their GUIDs through getters that
 * read the stored objects on every access.
 */
package selratia

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.torletro.youcammakeup.utility.SelraTiaUtils
import com.google.common.base.MoreObjects
import com.pf.ymk.model.YMKPrimitiveData
import validation.Preconditions2

internal class SelraTiaProduct(
    skuMetadata: SkuMetadata,
    palette: YMKPrimitiveData.Palette,
    type: SelraTiaUtils.SelraTiaCategory
) {
    /**
     * The setters are private and none is called here, so these three stay as init sets them.
     */
    var skuMetadata: SkuMetadata
        private set
    var palette: YMKPrimitiveData.Palette
        private set
    var type: SelraTiaUtils.SelraTiaCategory
        private set

    val skuGuid: String
        get() {
            val s = skuMetadata
            return s.skuGUID
        }

    val paletteGuid: String
        get() {
            val currentPalette = palette
            return currentPalette.guid
        }

    /**
     * Each argument goes through Preconditions2.checkNotNull before it is stored.
     */
    init {
        this.skuMetadata = Preconditions2.checkNotNull(skuMetadata)
        this.palette = Preconditions2.checkNotNull(palette)
        this.type = Preconditions2.checkNotNull(type)
    }

    /**
     * The palette GUID is printed under the label "SkuItemGuid".
     */
    override fun toString(): String {
        return MoreObjects.toStringHelper("SelraTiaProduct")
            .add("SkuGuid", skuGuid)
            .add("SkuItemGuid", paletteGuid)
            .add("Type", type)
            .toString()
    }
}
