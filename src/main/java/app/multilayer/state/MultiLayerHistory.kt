/*
 * Keeps a linear undo/redo history of EditTask objects, with currentIndex pointing at the current
 * task and -1 meaning none. addTask first drops every task after the cursor, then appends the new
 * one; undo returns the current task and steps back, redo steps forward and returns that task.
 * Construction also hands prepareCacheDir to CommonUtils.buildObservableAlt.
 */
package app.multilayer.state

import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.FileUtils
import com.pf.common.utility.Log
import tf.EditTask
import app.ui.AdLogger
import java.io.File
import java.io.FileNotFoundException

class MultiLayerHistory {

    companion object {
        @JvmStatic
        @Throws(FileNotFoundException::class)
        fun prepareCacheDir() {
            // An existing folder is emptied rather than recreated; a failed mkdirs surfaces as
            // FileNotFoundException.
            val cacheDir = File(CommonUtils.getFilesDirPath(), "MultiLayerImageHistoryCache")
            if (cacheDir.exists()) {
                FileUtils.deleteChildren(cacheDir)
            } else if (!cacheDir.mkdirs()) {
                throw FileNotFoundException("Cannot create history cache folder: $cacheDir")
            }
        }
    }

    val tasks = ArrayList<EditTask>()
    var currentIndex = -1

    init {
        initCacheDir()
    }

    /**
     * Prepare the history cache folder
     */
    fun initCacheDir() {
        CommonUtils.buildObservableAlt {
            prepareCacheDir()
        }
    }

    /**
     * Remove and release the oldest task
     */
    fun removeOldest(): Boolean {
        if (tasks.isNotEmpty()) {
            val task = tasks.removeAt(0)
            // Every index shifts down by one, so decrementing keeps the cursor on the same task,
            // e.g. 2 becomes 1.
            --currentIndex
            task.execute()
            return true
        }
        return false
    }

    /**
     * Discard and release all EditTask after the current one
     */
    fun discardRedoTasks() {
        val start = currentIndex + 1
        if (start < tasks.size) {
            // With 5 tasks and currentIndex 1, tasks 2 to 4 each get execute called and are
            // removed.
            val it = tasks.listIterator(start)
            while (it.hasNext()) {
                val task = it.next()
                task.execute()
                it.remove()
            }
        }
    }

    fun addTask(task: EditTask) {
        discardRedoTasks()

        // limit the number of item
        if (tasks.size == Int.MAX_VALUE) {
            removeOldest()
            Log.e("list full Current : $currentIndex , list: ${tasks.size}")
        }
        // discardRedoTasks left the cursor on the last element, so this inserts at the end.
        currentIndex++
        tasks.add(currentIndex, task)
    }

    fun isValidIndex(index: Int) = (index in 0 until tasks.size)

    fun canUndo() = tasks.isNotEmpty() && isValidIndex(currentIndex)

    fun canRedo() = tasks.isNotEmpty() && isValidIndex(currentIndex + 1)

    fun undo(): EditTask? {
        if (canUndo()) {
            Log.e("undo Current : $currentIndex , list: ${tasks.size}")
            // Post-decrement: returns the current task, then the previous one becomes current;
            // from 0 the cursor drops to -1.
            return tasks[currentIndex--]
        } else {
            AdLogger.log("Can't undo Current : $currentIndex , list: ${tasks.size}")
            return null
        }
    }

    fun redo(): EditTask? {
        if (canRedo()) {
            Log.e("redo Current : $currentIndex , list: ${tasks.size}")
            return tasks[++currentIndex]
        }
        AdLogger.log("Can't redo Current : $currentIndex , list: ${tasks.size}")
        return null
    }

    fun getCurrentTask(): EditTask? {
        if (canUndo()) {
            return tasks[currentIndex]
        }
        return null
    }
}
