/*
 * Keeps strokes oldest first and, on add, removeLast and clear, hands disk work to
 * CommonUtils.buildObservableWithScheduler. add and clear pass a snapshot of the list taken before
 * the change, while removeLast passes the history itself so that the task sees the new last
 * stroke.
 */
package com.torletro.youperfect.pfphotoedit

import android.text.TextUtils
import com.torletro.youperfect.utility.CommonUtils
import com.pf.common.utility.Log
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Executors

/**
 * Strokes other than the newest are moved to disk. Saving and releasing run in order on one
 * background thread, so callers are not blocked.
 */
class StrokeHistory(private val cacheFolder: File) : LinkedList<Stroke>() {
    override fun removeLast(): Stroke {
        // After the newest stroke is removed, the task restores the new last stroke from its cache
        // file so that it is back in memory.
        return super.removeLast().also { last ->
            CommonUtils.buildObservableWithScheduler(Schedulers.io()) {
                restoreLastStroke(this)
            }
        }
    }

    override fun clear() {
        // Copied before super.clear, so the release task still sees every stroke.
        val strokesToRelease = ArrayList(this)
        CommonUtils.buildObservableWithScheduler(diskScheduler) {
            releaseAllStrokes(strokesToRelease)
        }
        super.clear()
    }

    var debugReverseOrder = false
    override fun add(element: Stroke): Boolean {
        // The snapshot is taken before appending, so every older stroke is saved and the new
        // element stays in memory; saveToCache skips strokes that are already on disk.
        val strokesToSave = ArrayList(this)
        val history = this
        CommonUtils.buildObservableWithScheduler(diskScheduler) {
            saveAllStrokes(strokesToSave, history)
        }
        return super.add(element)
    }

    override fun toString(): String {
        val sb = StringBuilder("[")
        // With debugReverseOrder set, the newest stroke comes first, so [9_, 10@] prints as [10@,
        // 9_].
        sb.append(if (debugReverseOrder) TextUtils.join(", ", this.asReversed()) else TextUtils.join(", ", this))
        sb.append(']')
        return sb.toString()
    }

    companion object {
        private val diskScheduler = Schedulers.from(Executors.newSingleThreadExecutor())

        private fun releaseAllStrokes(toRelease: ArrayList<Stroke>) {
            toRelease.forEach { it.clearSavedData() }
        }

        private fun saveAllStrokes(toSave: ArrayList<Stroke>, history: StrokeHistory) {
            toSave.forEach { it.saveToCache(history.cacheFolder) }
            Log.infoCode(history)
        }

        private fun restoreLastStroke(history: StrokeHistory) {
            history.peekLast()?.restoreSavedData()
            Log.infoCode(history)
        }
    }
}
