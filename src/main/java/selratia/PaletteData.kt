/*
 * Pairs one color of a palette with the SKU that owns it. Later code sets order and distance,
 * which feed into toString.
 */
package selratia

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata
import com.google.common.base.MoreObjects
import com.pf.common.gson.Gsonlizable
import com.pf.ymk.model.YMKPrimitiveData

@Gsonlizable
internal class PaletteData(
    @Transient val skuMetadata: SkuMetadata,
    @Transient val palette: YMKPrimitiveData.Palette,
    @Transient val index: Int,
    @Transient val color: Int
) {
    @Volatile
    var order = 0
    @Volatile
    var distance = 0f

    override fun toString(): String {
        return MoreObjects.toStringHelper("PaletteData")
            .add("palette", palette.guid)
            .add("index", index)
            .add("color", color)
            .add("order", order)
            .add("distance", distance)
            .toString()
    }
}
