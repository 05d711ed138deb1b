/*
 * Holds the slim bottom bar's undo, redo and save enabled flags as LiveData along with the chosen
 * draw size, and forwards bar actions to the SlimPanelFragment through a weak reference, so
 * actions do nothing once that fragment is gone. All three flags start false, so undo, redo and
 * save do nothing until updateButtonStates enables them.
 */
package app.multilayer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference

class SlimBottomBarState(slimFragment: WeakReference<SlimPanelFragment?>) {
    var fragmentRef: WeakReference<SlimPanelFragment?>
    private val _undoState: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _redoState: MutableLiveData<Boolean> = MutableLiveData(false)
    private val _saveState: MutableLiveData<Boolean> = MutableLiveData(false)

    val undoState: LiveData<Boolean>
        get() = _undoState
    val redoState: LiveData<Boolean>
        get() = _redoState
    val saveState: LiveData<Boolean>
        get() = _saveState

    /**
     * Starts at 4 and goes back to 4 whenever all three flags are false.
     */
    private var drawSize = 4

    init {
        fragmentRef = slimFragment
    }

    fun redo() {
        // The non-null assertion holds because each flag starts as false and is only ever set to
        // non-null values.
        if (redoState.value!!) {
            fragmentRef.get()?.showSlimPanel()
        }
    }

    fun undo() {
        if (undoState.value!!) {
            fragmentRef.get()?.hideSlimPanel()
        }
    }

    fun close() {
        // Unlike the other actions, close does not check any flag.
        fragmentRef.get()?.applySlimEdit()
    }

    fun save() {
        if (saveState.value!!) {
            fragmentRef.get()?.resetSlimPanel()
        }
    }

    fun getDrawSize(): Int {
        return drawSize
    }

    /**
     * Update bottom bar button enable/disable states
     *
     * @param undoBtnStatus undo button/state status. null will keep last status
     * @param redoBtnStatus redo button/state status. null will keep last status
     * @param saveBtnStatus save button/state status. null will keep last status
     */
    fun updateButtonStates(undoBtnStatus: Boolean?, redoBtnStatus: Boolean?, saveBtnStatus: Boolean?) {
        if (undoBtnStatus != null) {
            _undoState.value = undoBtnStatus
        }

        if (redoBtnStatus != null) {
            _redoState.value = redoBtnStatus
        }

        if (saveBtnStatus != null) {
            _saveState.value = saveBtnStatus
        }

        // For example, updateButtonStates(false, null, false) with redo already false resets
        // drawSize to 4, but neither selectBrush nor the bar's selected button is updated.
        if (!_undoState.value!! && !_redoState.value!! && !_saveState.value!!) {
            drawSize = 4
        }
    }

    fun setDrawSize(size: Int) {
        drawSize = size
        fragmentRef.get()?.selectBrush(size)
    }
}
