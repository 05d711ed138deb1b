/*
 * Image option that collects text items in a mutable list in the order they are added.
 */
package image.option

class TextCollection : ImageOption {
    val texts: ArrayList<TextItem> = ArrayList()
    fun addText(text: TextItem) {
        texts.add(text)
    }
}
