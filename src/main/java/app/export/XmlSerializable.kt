package app.export

import java.io.IOException

/**
 * Implementations write their own attributes and child elements through the shared helper, which
 * drops default or empty values.
 */
interface XmlSerializable {
    /**
     * Serialize our element
     */
    @Throws(IOException::class)
    fun writeElements(serializerHelper: XmlSerializerHelper)

    /**
     * Called while the start tag is still open, so it must run before any child element or text is
     * written.
     */
    fun writeAttributes(serializerHelper: XmlSerializerHelper)

    val strength: Float

    val name: String

    val isEnabled: Boolean
}
