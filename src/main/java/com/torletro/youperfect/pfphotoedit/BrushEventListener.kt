/*
 * Callbacks for undo/redo state, added or removed strokes, and history changes.
 */
package com.torletro.youperfect.pfphotoedit

interface BrushEventListener {
    fun onUndoRedoChanged(isClear: Boolean = false)
    fun onStrokeChanged(isAdd: Boolean, strokeHint: StrokeHintFilter?)
    fun onHistoryChanged()
}
