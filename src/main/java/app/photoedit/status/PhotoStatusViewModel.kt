/*
 * Keeps the photo editor's observable edit state in LiveData alongside a MultiLayerHistory of
 * EditTask records. addTask frees disk space by dropping the oldest entries before recording, and
 * undoTask and redoTask step past entries that cannot be undone or redone, then refresh canUndo
 * and canRedo. applyTask and revertTask hand layers to a task and copy the first layer's values
 * back into LiveData. Most writes use setValue, so those methods must run on the main thread.
 */
package app.photoedit.status

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.LiveData
import threading.ThreadUtils
import app.multilayer.state.MultiLayerHistory
import app.multilayer.state.ObjectLayer
import tf.AlphaTask
import tf.BlendModeTask
import tf.BorderTask
import tf.EditTask
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.pf.common.utility.CapacityUnit
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log

class PhotoStatusViewModel : ViewModel() {
    private val blendMode: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val alpha: MutableLiveData<Float> = MutableLiveData<Float>().apply { setValue(0.0F) }
    private val borderStrength: MutableLiveData<Float> = MutableLiveData<Float>().apply { setValue(0.0F) }
    private val selectedColor: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val borderColor: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val selectedLayer: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val zIndex: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val bubbleTemplate: MutableLiveData<TextBubbleTemplate?> = MutableLiveData<TextBubbleTemplate?>().apply { setValue(null) }
    private val fontSize: MutableLiveData<Int> = MutableLiveData<Int>().apply { setValue(0) }
    private val fontFamily: MutableLiveData<String?> = MutableLiveData<String?>().apply { setValue(null) }
    private val canUndo: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(false) }
    private val canRedo: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(false) }
    private val layerButtonChange: MutableLiveData<LayerButtonChange> = MutableLiveData<LayerButtonChange>().apply {
        setValue(
            LayerButtonChange(false, false)
        )
    }
    /**
     * Starts false and is only ever set to non-null values, so the !! in isGestureTouched cannot
     * hit null; gestureEnabled starts true for the same reason.
     */
    private val gestureTouched: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { setValue(false) }
    private val gestureEnabled = MutableLiveData<Boolean>().apply { setValue(true) }
    private val taskHistory = MultiLayerHistory()

    /**
     * ViewModel calls this once its owner is finished for good, not on configuration changes.
     */
    override fun onCleared() {
        taskHistory.initCacheDir()
    }

    /**
     * Calls the task's refreshTargets on the layers, mirrors the result into LiveData, then clears
     * gestureTouched; revertTask differs only by calling applyToTargets.
     */
    fun applyTask(task: EditTask, targetList: ArrayList<ObjectLayer>) {
        task.refreshTargets(targetList)
        syncTargetState(task, targetList)
        gestureTouched.setValue(false)
    }

    /**
     * Each taskHistory.undo() call yields an entry; entries whose isUndoable is false are consumed
     * and passed over, and the first undoable one is returned, or null once the history runs out.
     * Example: with a non-undoable B next and an undoable A after it, B is skipped and A is
     * returned.
     */
    fun undoTask(): EditTask? {
        var iter = taskHistory.undo()
        var skip = false
        while (iter != null && !iter.isUndoable()) {
            skip = skip || iter.changed
            iter = taskHistory.undo()
        }
        if (skip) Log.debug(TAG, "skip undo task")
        // Both flags are read after the loop, so they account for every skipped entry.
        canUndo.setValue(taskHistory.canUndo())
        canRedo.setValue(taskHistory.canRedo())
        return iter
    }

    fun revertTask(task: EditTask, targetList: ArrayList<ObjectLayer>) {
        task.applyToTargets(targetList)
        syncTargetState(task, targetList)
        gestureTouched.setValue(false)
    }

    /**
     * Only the first layer is read, cast to TextureRectangle, so for blend, alpha and border tasks
     * the list must be non-empty and start with a TextureRectangle, or the call throws; other task
     * types leave LiveData untouched.
     */
    fun syncTargetState(task: EditTask, targetList: java.util.ArrayList<ObjectLayer>) {
        when (task) {
            is BlendModeTask -> {
                blendMode.setValue((targetList[0] as TextureRectangle).blendMode)
            }
            is AlphaTask -> {
                alpha.setValue((targetList[0] as TextureRectangle).alpha)
            }
            is BorderTask -> {
                borderColor.setValue((targetList[0] as TextureRectangle).borderColor)
                borderStrength.setValue((targetList[0] as TextureRectangle).borderStrength)
            }
        }
    }

    fun peekUndoTask(): EditTask? {
        return taskHistory.getCurrentTask()
    }

    /**
     * These LiveData getters, except getGestureTouched, hand out the MutableLiveData itself, so
     * callers can write the values too.
     */
    fun getAlpha2(): MutableLiveData<Float> {
        return alpha
    }

    fun getBlendMode2(): MutableLiveData<Int> {
        return blendMode
    }

    fun getBorderColor2(): MutableLiveData<Int> {
        return borderColor
    }

    fun getBorderStrength2(): MutableLiveData<Float> {
        return borderStrength
    }

    fun getSelectedColor(): MutableLiveData<Int> {
        return selectedColor
    }

    fun getZIndex(): MutableLiveData<Int> {
        return zIndex
    }

    fun getCanRedo(): MutableLiveData<Boolean> {
        return canRedo
    }

    fun getCanUndo(): MutableLiveData<Boolean> {
        return canUndo
    }

    fun getSelectedLayer(): MutableLiveData<Int> {
        return selectedLayer
    }

    fun getLayerButtonChange(): MutableLiveData<LayerButtonChange> {
        return layerButtonChange
    }

    fun getGestureTouched(): LiveData<Boolean> {
        return gestureTouched
    }

    fun isGestureTouched(): Boolean {
        return gestureTouched.getValue()!!
    }

    fun isGestureEnabled(): Boolean {
        return gestureEnabled.getValue()!!
    }

    /** Whether the photo takes edits; nothing in the editor turns editing off, so it stays on. */
    private val editable = true

    fun isEditable(): Boolean {
        return editable
    }

    fun setLayerButtonState(isHighest: Boolean, isLowest: Boolean) {
        layerButtonChange.setValue(LayerButtonChange(isHighest, isLowest))
    }

    /**
     * The task is recorded only when ensureSpace succeeds; otherwise it is dropped with just an
     * error log. A new task turns canRedo off, and both flags are written through
     * ThreadUtils.runOnMainThread.
     */
    fun addTask(task: EditTask) {
        if (ensureSpace()) {
            Log.debug(TAG, "Add Record Task $task")
            taskHistory.addTask(task)
            ThreadUtils.runOnMainThread {
                canUndo.setValue(true)
                canRedo.setValue(false)
            }
        } else {
            Log.error(TAG, "Don't have enough space after clean all task.")
        }
    }

    /**
     * Reads usable data space in megabytes and, while it is under 100, drops the oldest history
     * entry and reads again. Returns false only when removeOldest fails while space is still
     * short. Example: 80 MB free and a removal freeing 30 MB gives 110, which ends the loop with
     * true.
     */
    fun ensureSpace(): Boolean {
        val minFreeMb = 100L
        var clean = true
        var remain = CapacityUnit.MBS.convert(FileUtils.getDataUsableSpace(), CapacityUnit.BYTES)
        while (remain < minFreeMb) {
            clean = taskHistory.removeOldest()
            remain = CapacityUnit.MBS.convert(FileUtils.getDataUsableSpace(), CapacityUnit.BYTES)
            Log.debug(TAG, "Space not enough. Clear result:$clean Remain:$remain. ")
            if (!clean) break
        }
        return clean
    }

    fun onGestureTouch(touched: Boolean) {
        Log.debug(TAG, "on Gesture Touch: $touched")
        gestureTouched.setValue(touched)
    }

    /**
     * The touched argument is the new enabled value.
     */
    fun setGestureEnabled(touched: Boolean) {
        Log.debug(TAG, "enable gesture: $touched")
        gestureEnabled.setValue(touched)
    }

    /**
     * Mirrors undoTask: entries that are not redoable are consumed and passed over, and the first
     * redoable entry or null is returned.
     */
    fun redoTask(): EditTask? {
        var task = taskHistory.redo()
        var skip = false
        while (task != null && !task.isRedoable()) {
            skip = skip || task.changed
            task = taskHistory.redo()
        }
        if (skip) Log.debug(TAG, "skip redo task")
        canRedo.setValue(taskHistory.canRedo())
        canUndo.setValue(taskHistory.canUndo())
        return task
    }

    companion object {
        private const val TAG = "GLPhotoStatusViewModel"
    }

}
