/*
 * Parses a request map into encode options, a size from w and h, and a list of images. Non-map
 * entries in images are skipped, and any other missing or mistyped key throws on the cast.
 */
package image.option

class ImageRequest(map: Map<*, *>) {

    val fmt: EncodeOptions
    val images: MutableList<MemoryImage>
    val width: Int
    val height: Int

    init {
        fmt = EncodeOptions(map["fmt"] as Map<*, *>)
        width = map["w"] as Int
        height = map["h"] as Int
        images = mutableListOf()
        for (x in (map["images"] as List<*>)) {
            if (x is Map<*, *>) {
                images.add(MemoryImage(x))
            }
        }
    }
}
