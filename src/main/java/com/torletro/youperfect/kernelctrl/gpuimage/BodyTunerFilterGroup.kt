/*
 * Runs a body-reshaping GPU filter chain made of an ellipse enhancer, a slim filter, an automatic
 * waist shaper and a rectangle overlay. Callers push settings through the update methods, which
 * set intensities on the sub-filters and record whether each effect is on. Only a change in that
 * on or off state sets needsUpdate, and onUpdate then rebuilds the merged chain. The shaper's
 * models are set up lazily during a rebuild, and only once both the source bitmap and the face
 * landmark metadata are present. GL work is queued with runOnDraw, and the getters read the
 * shaper's detected keypoints and failure flags.
 */
package com.torletro.youperfect.kernelctrl.gpuimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import android.util.SizeF
import app.body.Arm
import app.body.Arms
import app.body.AutoBodyNeckParam
import app.body.AutoBodyShaperParam
import app.body.AutoBodyWidthParam
import app.body.BodyTunerAutoArmParam
import app.body.BodyTunerAutoBellyParam
import app.body.BodyTunerAutoLeanParam
import app.body.BodyTunerAutoLegParam
import app.body.BodyTunerAutoWaistParam
import app.body.BodyTunerAutoWaistlineParam
import app.body.BodyTunerControlViewParam
import app.body.BodyTunerEnhanceParam
import app.body.BodyTunerSlimParam
import app.body.Belly
import app.body.Breast
import app.body.CropRegion
import app.body.Hip
import app.body.Leg
import app.body.Legs
import app.body.Neck
import app.body.Shoulder
import com.torletro.clgpuimage.TextureLoader
import com.torletro.clgpuimage.fxlib.AutoWaistShaperFilter
import com.torletro.clgpuimage.fxlib.PFFXEffect
import com.torletro.clgpuimage.fxlib.SlimFilter
import com.torletro.youcammakeup.utility.ToastUtils
import com.torletro.youcammakeup.utility.deeplab.ModelHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import java.nio.FloatBuffer
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class BodyTunerFilterGroup(private val context: Context) : FilterGroup(null, false) {

    private val tag = "BodyTunerFilterGroup"
    private val overlayFilter = RectOverlayFilter()

    /**
     * A lazy constant false that is handed to the enhancer, the slim filter and the shaper, so all
     * three get the same enabled flag.
     */
    private val filterEnabled by lazy { false }

    private val enhancer by lazy {
        BodyEnhancerFilter(context, filterEnabled)
    }

    private val slimFilter by lazy {
        SlimFilter(context).apply {
            setFilterEnabled(this@BodyTunerFilterGroup.filterEnabled)
        }
    }

    /**
     * Both model paths point at the same ModelHelper.modelDir, and the filter is only built on
     * first access.
     */
    private val shaper by lazy {
        val path = ModelHelper.modelDir
        AutoWaistShaperFilter(
            AutoWaistShaperFilter.PathConfig()
                .setPathA(path)
                .setPathB(path)
        )
    }

    private var neckEnabled = false
    private var shoulderEnabled = false
    private var enhanceEnabled = false
    private var slimEnabled = false
    private var waistEnabled = false
    private var waistlineEnabled = false
    private var armEnabled = false
    private var legEnabled = false
    private var bodyWidthEnabled = false
    private var breastEnabled = false
    private var hipEnabled = false
    private var bellyEnabled = false
    private var leanEnabled = false

    // Set when an effect is switched on or off, so the merged filters are rebuilt on the next update.
    private var needsUpdate = false

    /**
     * GL id of the last uploaded bitmap. Zero means no texture exists, and both deletion paths
     * check for it.
     */
    private var sourceTexture = 0
    /**
     * Starts at -1, which means no selection, and applySelectedBoundingBoxIfValid ignores any
     * out-of-range value.
     */
    private var selectedIndex = -1
    /**
     * Becomes true only after init has run on the draw queue, so later initFilterGroup calls
     * return at once.
     */
    private var initialized = false

    var sourceBitmap: Bitmap? = null
        private set

    /**
     * Each new value clears the shaper-ready flag, so the next rebuild initializes the models
     * again with these landmarks.
     */
    var metadata: PFFXEffect.FaceLandmarks? = null
        set(value) {
            field = value
            resetAutoBodyShaperState()
        }

    /**
     * True once the shaper's models, source image and metadata have been set. A failure or a new
     * metadata value resets it.
     */
    private var autoBodyShaperReady = false

    /**
     * Fills the filter list only while it is empty, so later rebuilds keep the same four filters
     * in the same order. It then passes the current width and height again.
     */
    override fun updateMergedFilters() {
        Log.debug(tag, "updateMergedFilters start")
        // Prepares the shaper first, so it receives its models and inputs, if both are available,
        // before the chain is rebuilt.
        setAutoBodyShaperSourceAndMetadata()
        if (filters.isEmpty()) {
            filters.add(enhancer)
            filters.add(slimFilter)
            filters.add(shaper)
            filters.add(overlayFilter)
        }
        super.updateMergedFilters()
        super.onOutputSizeChanged(width, height)
        Log.debug(tag, "updateMergedFilters end")
    }

    fun updateNeck(param: AutoBodyNeckParam) {
        shaper.neckIntensity = param.intensity
        val newValue = param.intensity != 0f
        // Nonzero intensity means the effect is on, and the flag is set only when that state
        // flips. For example, 0 to 0.4 sets it, but 0.4 to 0.7 does not. The OR keeps an earlier
        // pending flag until onUpdate clears it.
        needsUpdate = needsUpdate || (newValue != neckEnabled)
        neckEnabled = newValue
    }

    fun updateShaper(param: AutoBodyShaperParam) {
        // One intensity value drives both shoulder width and shoulder lift.
        shaper.shoulderIntensity = param.intensity
        shaper.shoulderLiftIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != shoulderEnabled)
        shoulderEnabled = newValue
    }

    fun updateWaist(param: BodyTunerAutoWaistParam) {
        shaper.waistFilterIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != waistEnabled)
        waistEnabled = newValue
    }

    fun updateWaistline(param: BodyTunerAutoWaistlineParam) {
        shaper.waistLineIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != waistlineEnabled)
        waistlineEnabled = newValue
    }

    fun updateBodyEnabled(param: Boolean) {
        // The flag is inverted, so passing true, as protectHead does, turns the shaper's body
        // setting off.
        shaper.isBodyEnabled = !param
    }

    fun updateBodyWidth(param: AutoBodyWidthParam) {
        shaper.bodyWidthIntensity = param.intensity
        updateBodyEnabled(param.protectHead)
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != bodyWidthEnabled)
        bodyWidthEnabled = newValue
    }

    fun updateShowBorder(showBorder: Boolean) {
        overlayFilter.showBorder = showBorder
    }

    fun updateShowHighlight(showHighlight: Boolean) {
        overlayFilter.showHighlight = showHighlight
    }

    /**
     * These boxes go to the shaper, while updateRects feeds the overlay's drawn rectangles
     * separately.
     */
    fun updateBboxes(boundingBoxesEngine: List<RectF>) {
        shaper.boundingBoxes = boundingBoxesEngine
    }

    fun updateRects(boundingBoxes: List<RectF>) {
        overlayFilter.setRects(boundingBoxes)
    }

    fun updateScale(currentScaleFactor: Float) {
        overlayFilter.scale = currentScaleFactor
    }

    fun updateEnhance(param: BodyTunerEnhanceParam) {
        enhancer.setCenter(param.center.x, param.center.y)
        enhancer.angle = param.angle
        enhancer.radius = param.radius
        enhancer.intensity = param.intensity
        enhancer.aspectRatio = param.axisRatio
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != enhanceEnabled)
        enhanceEnabled = newValue
    }

    fun updateTexture(bitmap: Bitmap?) {
        // A null bitmap returns without queuing anything. A bitmap that is recycled by the time
        // the draw queue runs is skipped.
        bitmap ?: return
        runOnDraw {
            if (bitmap.isRecycled) {
                return@runOnDraw
            }
            // The previous texture is deleted before the upload, so repeated calls do not pile up
            // GL textures.
            if (sourceTexture != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(sourceTexture), 0)
                sourceTexture = 0
            }
            sourceTexture = TextureLoader.loadTexture(bitmap, -1, false)
            // The same texture id becomes the enhancer's mask, the slim filter's texture and the
            // shaper's layer index.
            enhancer.setMaskTexture(sourceTexture)
            slimFilter.setTexture(sourceTexture)
            shaper.layerIndex = sourceTexture
        }
    }

    /**
     * Built from the shaper's body center, body angle and current bounding box.
     */
    val bodyCropRegion: CropRegion
        get() = CropRegion(shaper.bwCenter(), shaper.bodyAngle, shaper.boundingBox)

    fun applySelectedBoundingBoxIfValid() {
        try {
            // The bounds check skips both -1 and indexes beyond the shaper's current box list. Any
            // error is logged and swallowed.
            if (selectedIndex >= 0 && selectedIndex < bboxes.size) {
                shaper.boundingBox = bboxes[selectedIndex]
            }
        } catch (e: Throwable) {
            Log.warnWithThrowable(tag, "applySelectedBoundingBoxIfValid error", e)
        }
    }

    fun updateSelectedIndex(selectedIndex: Int) {
        this.selectedIndex = selectedIndex
        // The overlay receives the raw index even when it is out of range for the shaper's boxes.
        overlayFilter.selectedIndex = selectedIndex
        applySelectedBoundingBoxIfValid()
    }

    fun updateSlim(param: BodyTunerSlimParam) {
        slimFilter.setCenter(param.center.x, param.center.y)
        slimFilter.setAngle(param.angle)
        slimFilter.setRadius(param.radius.x, param.radius.y)
        slimFilter.setIntensity(param.intensity)
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != slimEnabled)
        slimEnabled = newValue
    }

    /**
     * Each part getter reads whatever keypoints the shaper currently holds. Nothing here triggers
     * detection.
     */
    fun getArms(): Arms {
        val left = Arm(
            shaper.armLeftShoulder(),
            shaper.armLeftElbow(),
            shaper.armLeftWrist()
        )
        val right = Arm(
            shaper.armRightShoulder(),
            shaper.armRightElbow(),
            shaper.armRightWrist()
        )
        return Arms(left, right)
    }

    fun setSourceImage(bitmap: Bitmap) {
        Log.debug(tag, "setSourceImage $bitmap")
        this.sourceBitmap = bitmap
        // Only stores the image, because model setup waits for metadata in
        // setAutoBodyShaperSourceAndMetadata. The selected box is then reapplied.
        shaper.sourceImage = this.sourceBitmap
        applySelectedBoundingBoxIfValid()
    }

    fun getBelly(): Belly {
        return Belly(
            shaper.bellyLeft(),
            shaper.bellyTop(),
            shaper.bellyRight(),
            shaper.bellyBottom()
        )
    }

    fun getBreast(): Breast {
        return Breast(
            shaper.bsLeftBreastTop(),
            shaper.bsLeftBreastRight(),
            shaper.bsLeftBreastBottom(),
            shaper.bsRightBreastTop(),
            shaper.bsRightBreastLeft(),
            shaper.bsRightBreastBottom(),
            shaper.isBreastLiftEnabled,
            shaper.isBreastEnabled
        )
    }

    fun getHip(): Hip {
        return Hip(shaper.hipLeftHip(), shaper.hipRightHip(), shaper.hipAngle)
    }

    fun getLegs(): Legs {
        val left = Leg(
            shaper.legLeftHip(),
            shaper.legLeftKnee(),
            shaper.legLeftAnkle()
        )
        val right = Leg(
            shaper.legRightHip(),
            shaper.legRightKnee(),
            shaper.legRightAnkle()
        )
        return Legs(left, right)
    }

    fun getNeck(): Neck {
        return Neck(
            shaper.nkLeftShoulder(),
            shaper.nkRightShoulder(),
            shaper.nkLeftNeck(),
            shaper.nkRightNeck()
        )
    }

    fun getShoulder(): Shoulder {
        return Shoulder(
            shaper.sdLeftShoulder(),
            shaper.sdRightShoulder(),
            shaper.sdLeftElbow(),
            shaper.sdRightElbow()
        )
    }

    /**
     * Gives the waist center, the radius point's x and y, and the shaper's armAngle.
     */
    fun getWaistControl(): BodyTunerControlViewParam {
        return BodyTunerControlViewParam(
            shaper.waCenter(),
            shaper.waistRadiusPoint.x,
            shaper.waistRadiusPoint.y,
            shaper.armAngle
        )
    }

    val bboxes: List<RectF>
        get() = shaper.boundingBoxes

    fun isArmFailed() = shaper.isArmFailed

    fun isBellyFailed() = shaper.isBellyFailed

    fun isBreastFailed() = shaper.isBreastFailed

    fun isHipEnabled() = shaper.isHipEnabled

    /** The shaper found no hip to work on (its hip shaping is not enabled). */
    fun isHipNotDetected() = !shaper.isHipEnabled

    fun isLegFailed() = shaper.isLegFailed

    fun isWaistFailed() = shaper.isWaistFailed

    fun isNeckFailed() = shaper.isNeckFailed

    fun isShoulderFailed() = shaper.isShoulderFailed

    fun isBodyFailed() = shaper.isBodyFailed

    suspend fun initFilterGroup() {
        Log.debug(tag, "initFilterGroup, initialized ? $initialized")
        if (initialized) {
            return
        }
        // The caller stays suspended until the draw queue runs init and resumes the continuation.
        // If the queue never runs, the call never returns.
        suspendCoroutine<Unit> { continuation ->
            runOnDraw {
                init()
                continuation.resume(Unit)
            }
        }
        initialized = true
    }

    override fun onDestroy() {
        Log.debug(tag, "onDestroy")
        // Texture deletion is queued on the draw thread before the base class tears down.
        runOnDraw {
            if (sourceTexture != 0) {
                GLES20.glDeleteTextures(1, intArrayOf(sourceTexture), 0)
                sourceTexture = 0
            }
        }
        super.onDestroy()
    }

    override fun onDraw(textureId: Int, cubeBuffer: FloatBuffer?, textureBuffer: FloatBuffer?) {
        Log.debug(tag, "onDraw start textureId: $textureId")
        // Any throwable from drawing is logged and not rethrown, so a failed frame does not
        // propagate to the caller.
        try {
            super.onDraw(textureId, cubeBuffer, textureBuffer)
            Log.debug(tag, "onDraw end")
        } catch (e: Throwable) {
            Log.wtfWithThrowable(tag, "onDraw error", e)
        }
    }

    override fun onInit() {
        Log.debug("BodyTunerFilterGroup", "onInit")
        super.onInit()
        // Each sub-filter is initialized before updateMergedFilters adds them to the chain.
        enhancer.init()
        slimFilter.init()
        shaper.init()
        overlayFilter.init()
        updateMergedFilters()
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        super.onOutputSizeChanged(width, height)
        enhancer.onOutputSizeChanged(width, height)
        // The ratio is width over height, so 1080 by 1920 gives 0.5625. A zero height yields an
        // infinite or NaN float rather than an exception.
        enhancer.imageRatio = width.toFloat() / height
        slimFilter.onOutputSizeChanged(width, height)
        slimFilter.setViewportSize(SizeF(width.toFloat(), height.toFloat()))
        shaper.onOutputSizeChanged(width, height)
        overlayFilter.onOutputSizeChanged(width, height)
    }

    override fun onUpdate() {
        super.onUpdate()
        // The chain is rebuilt only after an on or off flip, then the flag is cleared until the
        // next flip.
        if (needsUpdate) {
            updateMergedFilters()
            needsUpdate = false
        }
    }

    /**
     * Public, so callers can force the shaper's models and inputs to be set up again on the next
     * rebuild.
     */
    fun resetAutoBodyShaperState() {
        autoBodyShaperReady = false
    }

    fun updateArm(param: BodyTunerAutoArmParam) {
        shaper.armRaiseIntensity = param.upperRightIntensity
        shaper.armBendIntensity = param.upperLeftIntensity
        shaper.armLeftIntensity = param.foreRightIntensity
        shaper.armRightIntensity = param.foreLeftIntensity
        // The on state comes from hasAnyIntensity rather than a single nonzero check, since four
        // intensities are set here.
        val newValue = param.hasAnyIntensity()
        needsUpdate = needsUpdate || (newValue != armEnabled)
        armEnabled = newValue
    }

    fun updateBelly(param: BodyTunerAutoBellyParam) {
        shaper.bellyIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != bellyEnabled)
        bellyEnabled = newValue
    }

    fun setAutoBodyShaperSourceAndMetadata() {
        Log.debug(tag, "setAutoBodyShaperSourceAndMetadata hasInitAutoBodyShaperModelAndLandmarks=$autoBodyShaperReady, sourceImage=$sourceBitmap, liveMakeupMetadata=$metadata")
        try {
            val sourceImage = sourceBitmap
            val liveMakeupMetadata = metadata
            // Setup runs at most once per ready cycle, only when both inputs are non-null. If
            // either is missing, the call does nothing and a later rebuild retries.
            if (!autoBodyShaperReady && sourceImage != null && liveMakeupMetadata != null) {
                shaper.run {
                    Log.debug(tag, "initModel")
                    initModels()
                    this.sourceImage = sourceImage
                    this.metadata = liveMakeupMetadata
                    autoBodyShaperReady = true
                    // Copies the group's constant flag into the shaper.
                    filterEnabled = this@BodyTunerFilterGroup.filterEnabled
                }
            }
            Log.debug(tag, "setAutoBodyShaperSourceAndMetadata end")
        } catch (e: Throwable) {
            // On failure the flag is cleared so the next rebuild retries, and the user sees a
            // generic error toast.
            autoBodyShaperReady = false
            ToastUtils.showToastResIdDefaultGravity(R.string.more_error)
            Log.wtfFromThrowable(tag, e)
        }
    }

    fun updateBreast(param: AutoBodyShaperParam) {
        // Breast and hip reuse AutoBodyShaperParam, the type that also drives the shoulder
        // setting.
        shaper.breastIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != breastEnabled)
        breastEnabled = newValue
    }

    fun updateHip(param: AutoBodyShaperParam) {
        shaper.hipIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != hipEnabled)
        hipEnabled = newValue
    }

    fun updateLean(param: BodyTunerAutoLeanParam) {
        shaper.leanIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != leanEnabled)
        leanEnabled = newValue
    }

    fun updateLeg(param: BodyTunerAutoLegParam) {
        shaper.legIntensity = param.intensity
        val newValue = param.intensity != 0f
        needsUpdate = needsUpdate || (newValue != legEnabled)
        legEnabled = newValue
    }
}
