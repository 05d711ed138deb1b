/*
 * Abstract base for an edit that records one layer's state before and after the change, each built
 * by the subclass's createState. recordPreviousState and recordCurrentState capture the two
 * states, and only recordCurrentState adds the layer's id. Undo passes previousState to the
 * layer's undo and redo passes currentState to its redo, each on exactly one target and followed
 * by the optional layer visitor. The undo and redo checks also store the state they would restore.
 */
package tf

import com.pf.common.utility.Log
import app.ui.AdLogger
import app.multilayer.state.EditModel
import app.multilayer.state.ObjectLayer

abstract class SingleRecord : EditTask() {
    var released = false
    var previousState: EditModel? = null
    var currentState: EditModel? = null

    open fun isReversible(): Boolean {
        return true
    }

    abstract fun createState(objectLayer: ObjectLayer): EditModel

    override fun applyToTargets(objectLayers: ArrayList<ObjectLayer>) {
        // A null previous state is only logged; the layer's undo still receives it.
        if (this.previousState == null) {
            Log.j("SingleRecord", "previous state is null")
        }
        if (checkSingleTarget(objectLayers)) {
            objectLayers[0].undo(this.previousState)

            val layerVisitor = this.layerVisitor()
            if (layerVisitor != null) {
                layerVisitor.accept(objectLayers[0])
            }
        }
    }

    override fun isUndoable(): Boolean {
        if (super.isUndoable()) {
            // Stores previousState as the undo state only when the parent allows the undo, then
            // asks the parent again for the result.
            this.setUndoState(copyState(this.previousState))
        }
        return super.isUndoable()
    }

    override fun refreshTargets(objectLayers: ArrayList<ObjectLayer>) {
        if (this.currentState == null) {
            Log.j("SingleRecord", "current state is null")
        }
        if (checkSingleTarget(objectLayers)) {
            objectLayers[0].redo(this.currentState)

            val layerVisitor = this.layerVisitor()
            if (layerVisitor != null) {
                layerVisitor.accept(objectLayers[0])
            }
        }
    }

    override fun execute() {
        // Only marks the record as released; neither state is cleared.
        this.released = true
    }

    override fun isRedoable(): Boolean {
        if (super.isRedoable()) {
            // Works like isUndoable, storing currentState as the redo state.
            this.setRedoState(copyState(this.currentState))
        }
        return super.isRedoable()
    }

    fun checkSingleTarget(objectLayers: ArrayList<ObjectLayer>): Boolean {
        if (objectLayers.isEmpty() || objectLayers.size > 1) {
            AdLogger.log("Unexpected task. size:" + objectLayers.size + "  ")
            return false
        }
        return true
    }

    fun recordCurrentState(objectLayer: ObjectLayer) {
        this.objectIds.add(objectLayer.getObjectId())
        this.currentState = this.createState(objectLayer)
    }

    fun recordPreviousState(objectLayer: ObjectLayer) {
        this.previousState = this.createState(objectLayer)
    }

    /** The state an undo restores, kept when isUndoable allows the undo. */
    private var undoState: EditModel? = null

    /** The state a redo restores, kept when isRedoable allows the redo. */
    private var redoState: EditModel? = null

    fun setUndoState(state: EditModel?) {
        undoState = state
    }

    fun setRedoState(state: EditModel?) {
        redoState = state
    }

    /**
     * The recorded state as it is: createState makes a new model (the layer's save) for each
     * capture, and the records never change it afterwards.
     */
    fun copyState(state: EditModel?): EditModel? = state
}
