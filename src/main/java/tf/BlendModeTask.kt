/*
 * Records a layer's blend mode through saveBlendMode; isReversible is true only when the mode in
 * the previous state differs from the current one.
 */
package tf

import app.editor.model.BlendModeSetting
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class BlendModeTask : SingleRecord() {
    override fun isReversible(): Boolean {
        val previousObject = previousState as BlendModeSetting
        val nextObject = currentState as BlendModeSetting
        return previousObject.getMode() != nextObject.getMode()
    }

    override fun createState(target: ObjectLayer): EditModel {
        return target.saveBlendMode()
    }
}
