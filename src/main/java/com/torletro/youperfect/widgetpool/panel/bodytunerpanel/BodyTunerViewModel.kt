package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import androidx.lifecycle.MutableLiveData
import app.body.AutoBodyNeckParam
import app.body.AutoBodyShaperParam
import app.body.AutoBodyWidthParam
import app.body.BodyShapeParams
import app.body.BodyTunerAutoWaistParam
import app.body.BodyTunerAutoWaistlineParam
import app.body.BodyTunerEnhanceParam
import app.body.BodyTunerSlimParam
import com.torletro.youperfect.kernelctrl.gpuimage.BodyTunerFilterGroup
import java.util.UUID

/**
 * The body-tuner room's state as BodyTunerSingleLayerPanel reads it: the filter group that reshapes
 * the photo, the bodies the shaper found (their boxes, which one is selected), the selected tool's
 * value (one of the app.body params the filter group takes), the room's two view flags, the
 * bitmaps kept per edit record and the edit session's id.
 */
class BodyTunerViewModel(context: Context) {
    private val filterGroup = BodyTunerFilterGroup(context)

    /** The bodies' boxes as the shaper found them on the source image. */
    var boundingBoxesEngine: List<RectF> = emptyList()
        private set

    /** The same boxes as the photo view's tap targets (one per body). */
    private var boundingBoxesUi: List<RectF> = emptyList()

    val hasMultipleBoxes = MutableLiveData(false)
    val viewVisibleA = MutableLiveData(true)
    val viewVisibleB = MutableLiveData(true)

    /** The value of the selected tool: the app.body param it edits. */
    private val selectedToolLive = MutableLiveData<Any>()

    var selectedIndex = -1
        private set
    private var sessionId: UUID = UUID.randomUUID()
    var imageSource: Bitmap? = null
        private set
    private val recordBitmaps = HashMap<UUID, Bitmap>()

    fun getFilterGroup(): BodyTunerFilterGroup = filterGroup

    fun getBoundingBoxesUi(): List<RectF> = boundingBoxesUi

    fun getSelectedToolLive(): MutableLiveData<Any> = selectedToolLive

    /** Reads the boxes the shaper found and hands them to the overlay that draws them. */
    fun setupBoundingBoxes() {
        boundingBoxesEngine = filterGroup.bboxes.map { RectF(it) }
        filterGroup.updateRects(boundingBoxesEngine)
        filterGroup.applySelectedBoundingBoxIfValid()
    }

    fun updateBoundingBoxesUi() {
        boundingBoxesUi = boundingBoxesEngine.map { RectF(it) }
    }

    fun updateHasMultipleBoxes() {
        hasMultipleBoxes.postValue(boundingBoxesEngine.size > 1)
    }

    fun selectBodyIndex(index: Int) {
        selectedIndex = index
        filterGroup.updateSelectedIndex(index)
    }

    fun setViewVisibleA(visible: Boolean) {
        viewVisibleA.postValue(visible)
    }

    fun setViewVisibleB(visible: Boolean) {
        viewVisibleB.postValue(visible)
    }

    /** Every tool back to its default (no reshape) on the filter group. */
    fun resetToolValues() {
        filterGroup.updateSlim(BodyTunerSlimParam())
        filterGroup.updateEnhance(BodyTunerEnhanceParam())
        filterGroup.updateWaist(BodyTunerAutoWaistParam())
        filterGroup.updateWaistline(BodyTunerAutoWaistlineParam())
        filterGroup.updateNeck(AutoBodyNeckParam())
        filterGroup.updateShaper(AutoBodyShaperParam())
        filterGroup.updateBodyWidth(AutoBodyWidthParam())
    }

    /** Applies a tool's value (the app.body param it edits) to the filter group. */
    fun setToolValue(value: Any) {
        when (value) {
            is BodyTunerSlimParam -> filterGroup.updateSlim(value)
            is BodyTunerEnhanceParam -> filterGroup.updateEnhance(value)
            is BodyTunerAutoWaistParam -> filterGroup.updateWaist(value)
            is BodyTunerAutoWaistlineParam -> filterGroup.updateWaistline(value)
            is AutoBodyNeckParam -> filterGroup.updateNeck(value)
            is AutoBodyShaperParam -> filterGroup.updateShaper(value)
            is AutoBodyWidthParam -> filterGroup.updateBodyWidth(value)
        }
    }

    fun saveRecordBitmap(record: BodyShapeParams, bitmap: Bitmap) {
        recordBitmaps[record.uuid] = bitmap
    }

    fun setSessionId(id: UUID) {
        sessionId = id
    }

    fun updateImageSource(bitmap: Bitmap) {
        imageSource = bitmap
    }
}
