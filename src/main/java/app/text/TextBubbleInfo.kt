package app.text

/**
 * What a text bubble keeps of its user's edits, so the bubble can be rebuilt on undo/redo:
 * TextBubbleModel.toTextBubbleInfo() writes it and TextBubbleModel.applyInfo(info) reads it back.
 * The three modified flags tell whether the typeface, fill colour and stroke colour were chosen by
 * the user rather than taken from the template.
 */
data class TextBubbleInfo(
    val imageAlpha: Int,
    val fontName: String?,
    val fontFolder: String?,
    val fillColor: Int,
    val fillAlpha: Int,
    val strokeColor: Int,
    val strokeAlpha: Int,
    val inputString: String?,
    val hasImageLayer: Boolean,
    val typefaceModified: Boolean,
    val fillColorModified: Boolean,
    val strokeColorModified: Boolean
)
