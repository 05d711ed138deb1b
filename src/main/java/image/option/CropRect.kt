/*
 * Reads x, y, w and h from a map; a missing or non-Int entry fails the cast.
 */
package image.option

class CropRect(map: Map<*, *>) {

    val x = map["x"] as Int
    val y = map["y"] as Int
    val width = map["w"] as Int
    val height = map["h"] as Int
}
