package tf

import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class PositionTask : SingleRecord() {

    /**
     * The state holds only the position, so undo and redo restore nothing else.
     */
    override fun createState(target: ObjectLayer): EditModel {
        return target.savePosition()
    }

}
