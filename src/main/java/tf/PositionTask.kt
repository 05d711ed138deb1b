package tf

import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

class PositionTask : SingleRecord() {

    private var cancelled = false

    /** Drops the record: the change it was opened for (a mirror animation) did not finish. */
    fun cancel() {
        cancelled = true
    }

    fun isCancelled(): Boolean = cancelled

    /**
     * The state holds only the position, so undo and redo restore nothing else.
     */
    override fun createState(target: ObjectLayer): EditModel {
        return target.savePosition()
    }

}
