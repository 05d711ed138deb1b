package bodytools

/**
 * The body tuner's tools, in the order the tool list shows them: each edits one reshape of the body tuner's filter group
 * (the intensity of its app.body param).
 */
enum class BodyPartType {
    SHAPER, SLIM, ENHANCE, WAIST, WAISTLINE, NECK, WIDTH;

    companion object {
        /** The tool the panel opens on: the auto body shaper, the first of the list. */
        @JvmStatic
        fun defaultTool(): EditTool = EditTool(SHAPER)

        /** The tool whose seek bar shows its value as stored: the body width. */
        @JvmStatic
        fun progressTool(): EditTool = EditTool(WIDTH)
    }
}
