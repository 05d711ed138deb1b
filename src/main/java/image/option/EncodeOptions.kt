/*
 * Reads format and quality from a map; a missing or non-Int value fails the cast.
 */
package image.option

class EncodeOptions(fmtMap: Map<*, *>) {
    val format = fmtMap["format"] as Int
    val quality = fmtMap["quality"] as Int
}
