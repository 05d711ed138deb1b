/*
 * Extends ClipModel with text-bubble data: a TextBubbleInfo model, an optional template, and
 * optional outline and background sizes. All four are plain stored references with setters and
 * getters. The three optional ones start as null, while getModelInfo throws until setModelInfo has
 * been called.
 */
package app.editor.model

import app.imageutil.FloatSize
import app.text.TextBubbleInfo
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate

class TextBubbleClip : ClipModel() {
    private lateinit var textBubbleModelInfo: TextBubbleInfo
    private var template: TextBubbleTemplate? = null

    private var outline: FloatSize? = null
    private var background: FloatSize? = null

    fun getOutline() = outline
    fun getBackground() = background

    fun getModelInfo() = textBubbleModelInfo

    fun getTemplate() = template

    /**************************************************************************************************************
     *                   setter & getter
     **************************************************************************************************************/

    fun setOutline(outline: FloatSize?) {
        this.outline = outline
    }

    fun setBackground(background: FloatSize?) {
        this.background = background
    }
    
    fun setModelInfo(modelInfo: TextBubbleInfo) {
        this.textBubbleModelInfo = modelInfo
    }

    fun setTemplate(template: TextBubbleTemplate?){
        this.template=template
    }
}
