package app.photoedit.status

import androidx.lifecycle.ViewModel
import androidx.lifecycle.c0_2
import androidx.lifecycle.y_2
import app.common.thread.ThreadUtils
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
    /**
     * Every holder starts with a value, so the !! reads in isGestureTouched and isGestureEnabled
     * succeed before any update.
     */
    private val blendMode: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val alpha: c0_2<Float> = c0_2<Float>().apply { q(0.0F) }
    private val borderStrength: c0_2<Float> = c0_2<Float>().apply { q(0.0F) }
    private val selectedColor: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val borderColor: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val selectedLayer: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val zIndex: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val bubbleTemplate: c0_2<TextBubbleTemplate?> = c0_2<TextBubbleTemplate?>().apply { q(null) }
    private val fontSize: c0_2<Int> = c0_2<Int>().apply { q(0) }
    private val fontFamily: c0_2<String?> = c0_2<String?>().apply { q(null) }
    private val canUndo: c0_2<Boolean> = c0_2<Boolean>().apply { q(false) }
    private val canRedo: c0_2<Boolean> = c0_2<Boolean>().apply { q(false) }
    private val layerButtonChange: c0_2<LayerButtonChange> = c0_2<LayerButtonChange>().apply {
        q(
            LayerButtonChange(false, false)
        )
    }
    private val gestureTouched: c0_2<Boolean> = c0_2<Boolean>().apply { q(false) }
    /**
     * Gestures start enabled, while every other flag starts false.
     */
    private val gestureEnabled = c0_2<Boolean>().apply { q(true) }
    private val taskHistory = MultiLayerHistory()

    override fun onCleared() {
        taskHistory.initCacheDir()
    }

    /**
     * Applies the task, copies the first layer's resulting values into the observable state, then
     * clears the touch flag.
     */
    fun applyTask(task: EditTask, targetList: ArrayList<ObjectLayer>) {
        task.applyTo(targetList)
        syncTargetState(task, targetList)
        gestureTouched.q(false)
    }

    fun undoTask(): EditTask? {
        // Steps back past tasks that are not undoable. Returns the first undoable one, or null
        // when history runs out. Skipped tasks that affect a layer are only logged.
        var iter = taskHistory.undo()
        var skip = false
        while (iter != null && !iter.isUndoable) {
            skip = skip || iter.affectsLayer()
            iter = taskHistory.undo()
        }
        if (skip) Log.debug(TAG, "skip undo task")
        // The flags are read after the loop, so they reflect history after every skipped step.
        canUndo.q(taskHistory.canUndo())
        canRedo.q(taskHistory.canRedo())
        return iter
    }

    fun revertTask(task: EditTask, targetList: ArrayList<ObjectLayer>) {
        task.revertTo(targetList)
        syncTargetState(task, targetList)
        gestureTouched.q(false)
    }

    fun syncTargetState(task: EditTask, targetList: java.util.ArrayList<ObjectLayer>) {
        // Only targetList[0] is read. For these three task types the list must be non-empty and
        // its first entry a TextureRectangle. Other task types leave the state untouched.
        when (task) {
            is BlendModeTask -> {
                blendMode.q((targetList[0] as TextureRectangle).blendMode)
            }
            is AlphaTask -> {
                alpha.q((targetList[0] as TextureRectangle).alpha)
            }
            is BorderTask -> {
                borderColor.q((targetList[0] as TextureRectangle).borderColor)
                borderStrength.q((targetList[0] as TextureRectangle).borderStrength)
            }
        }
    }

    fun peekUndoTask(): EditTask? {
        return taskHistory.currentTask
    }

    fun getAlpha2(): c0_2<Float> {
        return alpha
    }

    fun getBlendMode2(): c0_2<Int> {
        return blendMode
    }

    fun getBorderColor2(): c0_2<Int> {
        return borderColor
    }

    fun getBorderStrength2(): c0_2<Float> {
        return borderStrength
    }

    fun getSelectedColor(): c0_2<Int> {
        return selectedColor
    }

    fun getZIndex(): c0_2<Int> {
        return zIndex
    }

    fun getCanRedo(): c0_2<Boolean> {
        return canRedo
    }

    fun getCanUndo(): c0_2<Boolean> {
        return canUndo
    }

    fun getSelectedLayer(): c0_2<Int> {
        return selectedLayer
    }

    fun getLayerButtonChange(): c0_2<LayerButtonChange> {
        return layerButtonChange
    }

    fun getGestureTouched(): y_2<Boolean> {
        return gestureTouched
    }

    fun isGestureTouched(): Boolean {
        return gestureTouched.f()!!
    }

    fun isGestureEnabled(): Boolean {
        return gestureEnabled.f()!!
    }

    fun setLayerButtonState(isHighest: Boolean, isLowest: Boolean) {
        layerButtonChange.q(LayerButtonChange(isHighest, isLowest))
    }

    fun addTask(task: EditTask) {
        if (ensureSpace()) {
            Log.debug(TAG, "Add Record Task $task")
            taskHistory.addTask(task)
            // The flag updates are posted to the main thread. Adding a task always clears redo.
            ThreadUtils.runOnMainThread {
                canUndo.q(true)
                canRedo.q(false)
            }
        } else {
            Log.error(TAG, "Don't have enough space after clean all task.")
        }
    }

    fun ensureSpace(): Boolean {
        // The threshold is in megabytes, and usable space is converted from bytes before
        // comparing.
        val minFreeMb = 100L
        var clean = true
        var remain = CapacityUnit.MBS.convert(FileUtils.getDataUsableSpace(), CapacityUnit.BYTES)
        // Removes the oldest history entries one at a time until at least 100 MB is free. Stops
        // and returns false once removeOldest reports nothing removed. Returns true at once when
        // space already suffices.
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
        gestureTouched.q(touched)
    }

    fun setGestureEnabled(touched: Boolean) {
        Log.debug(TAG, "enable gesture: $touched")
        gestureEnabled.q(touched)
    }

    fun redoTask(): EditTask? {
        // Moves forward past tasks that are not redoable and returns the first redoable one, or
        // null at the end of history.
        var task = taskHistory.redo()
        var skip = false
        while (task != null && !task.isRedoable) {
            skip = skip || task.affectsLayer()
            task = taskHistory.redo()
        }
        if (skip) Log.debug(TAG, "skip redo task")
        // Both flags are refreshed after skipping, as in undoTask.
        canRedo.q(taskHistory.canRedo())
        canUndo.q(taskHistory.canUndo())
        return task
    }

    companion object {
        private const val TAG = "GLPhotoStatusViewModel"
    }

}
