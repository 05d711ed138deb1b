/*
 * Records a text layer's full object information and decides whether a given status is worth
 * recording.
 */
package tf

import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.pf.common.utility.Log
import app.editor.model.TextBubbleClip
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class TextInfoTask : SingleRecord() {

    /**
     * Only a TextBubbleClip with a template can pass: a template whose source type is not DOWNLOAD
     * passes outright, a DOWNLOAD one only through isTemplateDownloaded. A null or other status is
     * logged and refused.
     */
    override fun shouldRecord(status: EditModel?): Boolean {
        return when (status) {
            is TextBubbleClip -> {
                val result = status.getTemplate()?.let {
                    it.sourceType != TextBubbleTemplate.SourceType.DOWNLOAD || isTemplateDownloaded(it)
                } ?: false
                result
            }
            else -> {
                Log.error("RectangleTextInfoTask", "status is not TextRectangleObjectStatus.")
                false
            }
        }
    }

    private fun isTemplateDownloaded(template: TextBubbleTemplate): Boolean {
        return false
    }

    override fun createState(target: ObjectLayer): EditModel {
        return target.saveObjectInformation()
    }

}
