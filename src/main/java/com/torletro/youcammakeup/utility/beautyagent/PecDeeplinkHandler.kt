package com.torletro.youcammakeup.utility.beautyagent

/**
 * The Beauty Agent's effect names: the room names an effect by its value (applyEffect's id,
 * adjustEffectSlider's resultType), and EffectLabels labels it.
 */
class PecDeeplinkHandler {
    companion object {
        /** The wire value of each effect is its constant's name in lower case. */
        enum class Effect {
            FOUNDATION,
            BLUSH,
            EYEBROW,
            CONTOUR,
            HIGHLIGHT,
            EYE_SHADOW,
            EYE_LINER,
            EYE_COLOR,
            EYE_LASH,
            LIP_COLOR,
            HAIR_COLOR,
            LOOK,
            AI_HAIRSTYLE,
            HAIR_TRANSFER,
            REMOVE_BACKGROUND,
            MOSAIC,
            TALLER,
            BEARD,
            DOUBLE_CHIN,
            BODY_TUNER,
            AI_VALSAVEL,
            FRECKLE,
            SKIN_TONE,
            AUTO_TONE,
            BRIGHTNESS,
            CONTRAST,
            SATURATION,
            EXPOSURE,
            TEMPERATURE,
            SHARPNESS,
            ADJUST_HSL;

            val value: String = name.lowercase()

            /** The constant's words, capitalized: EYE_SHADOW gives "Eye Shadow". */
            fun displayName(): String =
                name.split('_').joinToString(" ") { word -> word.lowercase().replaceFirstChar { it.uppercase() } }

            companion object {
                /** The effect whose value is the given name (surrounding space ignored), or null. */
                @JvmStatic
                fun fromValue(value: String?): Effect? {
                    val trimmed = value?.trim() ?: return null
                    return entries.firstOrNull { it.value == trimmed }
                }
            }
        }
    }
}
