package tf

import java.util.LinkedHashSet
import app.multilayer.state.EditModel
import app.multilayer.state.LayerVisitor
import app.multilayer.state.ObjectLayer

/**
 * Handle editing operation execute and refresh step.
 */
abstract class EditTask {

    var callback: LayerVisitor? = null

    abstract fun execute()

    abstract fun refreshTargets(targetList: ArrayList<ObjectLayer>)

    abstract fun applyToTargets(targetList: ArrayList<ObjectLayer>)

    open fun hasRecords(): Boolean {
        return true
    }

    open fun isReady(): Boolean {
        return true
    }

    open fun shouldRecord(status: EditModel?) = true

    /** Whether undo has what it needs; by default, whether the task holds its records. */
    open fun isUndoable(): Boolean = hasRecords()

    /** Whether redo has what it needs; by default, whether the task holds its records. */
    open fun isRedoable(): Boolean = hasRecords()

    /** The visitor that undo and redo hand each changed layer to: the callback the view sets. */
    fun layerVisitor(): LayerVisitor? = callback

    /**
     * Insertion-ordered and duplicate-free, so ids stay in first-added order.
     */
    val objectIds = LinkedHashSet<Int>()

    var changed = true

    /**
     * Returns the same set as objectIds, not a copy.
     */
    val objectIdSet: LinkedHashSet<Int>
        get() = objectIds

    var active = true

    private var pending = true

    /**
     * True only on the first call; every later call returns false.
     */
    fun consumePending(): Boolean {
        val previous = pending
        pending = false
        return previous
    }

}
