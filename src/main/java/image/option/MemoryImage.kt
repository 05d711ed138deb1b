/*
 * Reads the image bytes from src.memory and the placement from the position map through CropRect.
 */
package image.option

class MemoryImage(map: Map<*, *>) {
    val memory: ByteArray
    val position: CropRect

    init {
        val srcMap = map["src"] as Map<*, *>
        this.memory = srcMap["memory"] as ByteArray
        this.position = CropRect(map["position"] as Map<*, *>)
    }
}
