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
import bodytools.BodyPartType
import bodytools.EditTool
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

    /** The selected tool of the tool list; setToolValue applies its value to the filter group. */
    @get:JvmName("selectedToolLiveData")
    val selectedToolLive = MutableLiveData<EditTool>()

    /** The selected tool; while selectedToolLive tells of a new selection, still the one before it. */
    var currentTool: EditTool? = null
        private set

    /** The tool list, each tool at its value. */
    val toolsList = MutableLiveData<List<EditTool>>(BodyPartType.values().map { EditTool(it) })

    /** Edits made on the body and on the selected tool (the panel redraws and refreshes undo on each). */
    val editStatusLive = MutableLiveData<EditStatus>()
    val toolEditStatus = MutableLiveData<EditStatus>()
    private var undoable = false

    var selectedIndex = -1
        private set
    private var sessionId: UUID = UUID.randomUUID()
    var imageSource: Bitmap? = null
        private set
    private val recordBitmaps = HashMap<UUID, Bitmap>()

    fun getFilterGroup(): BodyTunerFilterGroup = filterGroup

    fun getBoundingBoxesUi(): List<RectF> = boundingBoxesUi

    fun getSelectedToolLive(): MutableLiveData<EditTool> = selectedToolLive

    /** Every tool back to no reshape and none selected, the filter group with them. */
    fun resetTools() {
        toolsList.value = BodyPartType.values().map { EditTool(it) }
        resetToolValues()
        undoable = false
    }

    /** Makes the listed tool of the same id the selected one. */
    fun selectTool(tool: EditTool) {
        val tools = toolsList.value.orEmpty()
        tools.forEach { it.isSelected = it.id == tool.id }
        val selected = tools.firstOrNull { it.id == tool.id } ?: tool
        selectedToolLive.value = selected
        currentTool = selected
    }

    /** Whether there is a reshape to undo (as updateUndoRedoState last found). */
    fun canUndo(): Boolean = undoable

    /** After an edit: undo is offered while any tool holds a reshape. */
    fun updateUndoRedoState() {
        undoable = toolsList.value.orEmpty().any { it.progress != 0 }
    }

    /** A tool's value as its seek bar shows it: the tools keep their values on the bar's own 0..100 range. */
    fun mapProgressUp(progress: Int): Int = progress.coerceIn(0, 100)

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

    /**
     * Applies a tool's value (the app.body param it edits, or a tool of the list) to the filter group; a tool's row of
     * the list takes its value as a new item, which the list's diff (by item) redraws.
     */
    fun setToolValue(value: Any) {
        when (value) {
            is EditTool -> {
                setToolValue(toParam(value))
                toolsList.value = toolsList.value.orEmpty().map {
                    if (it.id != value.id) it else EditTool(it.type).also { row -> row.progress = value.progress; row.isSelected = it.isSelected }
                }
            }
            is BodyTunerSlimParam -> filterGroup.updateSlim(value)
            is BodyTunerEnhanceParam -> filterGroup.updateEnhance(value)
            is BodyTunerAutoWaistParam -> filterGroup.updateWaist(value)
            is BodyTunerAutoWaistlineParam -> filterGroup.updateWaistline(value)
            is AutoBodyNeckParam -> filterGroup.updateNeck(value)
            is AutoBodyShaperParam -> filterGroup.updateShaper(value)
            is AutoBodyWidthParam -> filterGroup.updateBodyWidth(value)
        }
    }

    /** A tool's value as the app.body param of its part: intensity = value / 100. */
    private fun toParam(tool: EditTool): Any {
        val intensity = tool.progress / 100f
        return when (tool.type) {
            BodyPartType.SHAPER -> AutoBodyShaperParam(intensity)
            BodyPartType.SLIM -> BodyTunerSlimParam(intensity = intensity)
            BodyPartType.ENHANCE -> BodyTunerEnhanceParam(intensity = intensity)
            BodyPartType.WAIST -> BodyTunerAutoWaistParam(intensity)
            BodyPartType.WAISTLINE -> BodyTunerAutoWaistlineParam(intensity)
            BodyPartType.NECK -> AutoBodyNeckParam(intensity)
            BodyPartType.WIDTH -> AutoBodyWidthParam(intensity)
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
