package app.bodytuner

import android.os.Bundle
import bodytools.BodyPartType

/** What the body tuner panel is opened with: the tool to select first (the default tool when none is given). */
class BodyTunerArgs(val selectedToolId: Int) {
    object Factory {
        /** The arguments in the bundle: no key of it is told and nothing writes one, so the default tool. */
        @JvmStatic
        fun create(bundle: Bundle?): BodyTunerArgs = BodyTunerArgs(BodyPartType.defaultTool().id)
    }
}
