/*
 * Keeps the smile list and the selected entry, and turns selections and strengths into a
 * FaceShapeLayer on a MakeupState. Selecting moves the active flag, records event info and, when
 * asked, reapplies the entry's stored intensity through setIntensityAndNotify, which writes the
 * state from Callback.getMakeupState and then calls onIntensityChanged. The owner supplies both
 * through Callback.
 */
package smile

import android.text.TextUtils
import com.torletro.youcammakeup.clflurry.EventHelper
import com.torletro.youcammakeup.jniproxy.UISmileMode
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState
import com.torletro.youcammakeup.unit.face.FaceDataUnit
import com.pf.common.utility.Log

internal class SmileViewModel(
    callback: Callback,
    smileSetting: AbstractMakeupState.FaceShapeLayer?
) {
    abstract class Callback {
        abstract fun onIntensityChanged(fromUserChange: Boolean)
        abstract fun getMakeupState(): MakeupState
    }

    private val logTag = "SmileViewModel"
    private val callback: Callback

    private val items: List<SmileItem> = SmileItem.getItems()

    private var selectedPosition = 0

    /**
     * Holds FaceDataUnit.hasNoFaces() or the value given to setFaceDetected; a selected entry
     * becomes active only while this is false.
     */
    private var faceDetected: Boolean

    /**
     * callback and faceDetected are set before any selection, since selecting reads both. With a
     * saved layer its mode is selected without applying and its intensity copied; otherwise
     * Classic at position 1 is selected and applied only while faceDetected is false.
     */
    init {
        this.callback = callback
        faceDetected = FaceDataUnit.hasNoFaces()
        if (smileSetting != null) {
            val smileMode = smileSetting.smileMode
            selectPosition(findPositionOfMode(smileMode), false)
            selectedItem.intensity = smileSetting.intensity
        } else {
            selectPositionInternal(1, !faceDetected, false)
        }
    }

    fun setIntensityAndNotify(intensity: Int, fromUserChanges: Boolean) {
        applyIntensity(intensity, fromUserChanges)
        callback.onIntensityChanged(fromUserChanges)
    }

    val selectedItem: SmileItem
        get() = items[selectedPosition]

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Skips the None entry and falls back to 0 with a warning; SMILE_CHIC, for example, gives 2.
     */
    fun findPositionOfMode(mode: UISmileMode): Int {
        for (i in items.indices) {
            val item: SmileItem = items[i]
            if (mode == item.uiSmileMode && !item.isNone()) {
                return i
            }
        }
        Log.w(logTag, "[getItemPosition] Unrecognized item.")
        return 0
    }

    /**
     * Matches by mode string rather than equals, so the mutable active flag does not affect the
     * lookup.
     */
    fun findPositionOfItem(item: SmileItem): Int {
        for (i in items.indices) {
            val compare: SmileItem = items[i]
            if (TextUtils.equals(item.getMode(), compare.getMode())) {
                return i
            }
        }
        Log.w(logTag, "[getItemPosition] Unrecognized item.")
        return 0
    }

    fun getItems(): List<SmileItem> {
        return items
    }

    fun isValidPosition(position: Int): Boolean {
        return position >= 0 && position < items.size
    }

    fun applyIntensity(intensity: Int, fromUserChanges: Boolean) {
        applyIntensityTo(callback.getMakeupState(), intensity, fromUserChanges)
    }

    fun applyIntensityTo(
        state: MakeupState,
        intensity: Int,
        fromUserChanges: Boolean
    ) {
        // Stored on the entry, so switching back restores its last strength; None has no mode and
        // clears the layer. E.g. Smirk at 30 writes FaceShapeLayer(30, SMILE_SMIRK,
        // fromUserChanges).
        selectedItem.intensity = intensity
        val smileMode = selectedItem.uiSmileMode
        state.setFaceShapeLayer(
            if (smileMode != null) AbstractMakeupState.FaceShapeLayer(
                selectedItem.intensity,
                smileMode,
                fromUserChanges
            ) else null
        )
    }

    fun setFaceDetected(detected: Boolean) {
        faceDetected = detected
    }

    fun selectPosition(position: Int, needApply: Boolean) {
        selectPositionInternal(position, needApply, true)
    }

    fun selectPositionInternal(
        position: Int,
        needApply: Boolean,
        fromUserChanges: Boolean
    ) {
        // Out-of-range positions are ignored without notice.
        if (!isValidPosition(position)) {
            return
        }
        // The old entry is deactivated before the index moves, so only the new entry can end up
        // active.
        selectedItem.setActive(false)
        selectedPosition = position
        selectedItem.setActive(!faceDetected)
        // Event info carries the resource name only while the entry is active.
        EventHelper.setExtraInfo(
            if (selectedItem.isActive()) {
                selectedItem.resourceName
            } else {
                ""
            }
        )
        if (needApply) {
            setIntensityAndNotify(
                selectedItem.intensity,
                fromUserChanges
            )
        }
    }

    companion object {
        const val MODE_CLASSIC = "SMILE_CLASSIC"
        const val MODE_CHIC = "SMILE_CHIC"
        const val MODE_SMIRK = "SMILE_SMIRK"
    }
}
