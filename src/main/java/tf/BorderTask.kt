/*
 * Records a layer's border color and strength through saveBorderParam; isReversible is true when
 * either value differs between the previous and current states.
 */
package tf

import app.editor.model.ColorStrength
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class BorderTask : SingleRecord() {

    /**
     * Either change alone is enough; both states must be ColorStrength or the casts throw.
     */
    override fun isReversible(): Boolean {
        return isBorderTypeChanged() || isBorderSizeChanged()
    }

    override fun createState(target: ObjectLayer): EditModel {
        return target.saveBorderParam()
    }

    private fun isBorderTypeChanged(): Boolean {
        return (previousState as ColorStrength).getColor() !=
                (currentState as ColorStrength).getColor()
    }

    private fun isBorderSizeChanged(): Boolean {
        return (previousState as ColorStrength).getStrength() !=
                (currentState as ColorStrength).getStrength()
    }

}
