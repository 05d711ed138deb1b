/*
 * Records a layer's alpha as an undo state through saveAlpha; isReversible is true only when the
 * previous and current alpha values differ.
 */
package tf

import app.editor.model.AlphaSetting
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class AlphaTask : SingleRecord() {

    override fun isReversible(): Boolean {
        val previousObject = previousState as AlphaSetting
        val nextObject = currentState as AlphaSetting
        return previousObject.getAlpha() != nextObject.getAlpha()
    }

    override fun createState(target: ObjectLayer): EditModel {
        return target.saveAlpha()
    }

}
