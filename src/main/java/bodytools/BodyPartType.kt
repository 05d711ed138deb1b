package bodytools

import androidx.annotation.StringRes
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

/**
 * The body tuner's tools, in the order the tool list shows them: each edits one reshape of the body tuner's filter group
 * (the intensity of its app.body param), and the list shows it under its name.
 */
enum class BodyPartType(@StringRes val label: Int) {
    SHAPER(R.string.body_tuner_tool_shaper), SLIM(R.string.body_tuner_tool_slim), ENHANCE(R.string.body_tuner_tool_enhance),
    WAIST(R.string.body_tuner_tool_waist), WAISTLINE(R.string.body_tuner_tool_waistline), NECK(R.string.body_tuner_tool_neck),
    WIDTH(R.string.body_tuner_tool_width);

    companion object {
        /** The tool the panel opens on: the auto body shaper, the first of the list. */
        @JvmStatic
        fun defaultTool(): EditTool = EditTool(SHAPER)

        /** The tool whose seek bar shows its value as stored: the body width. */
        @JvmStatic
        fun progressTool(): EditTool = EditTool(WIDTH)
    }
}
