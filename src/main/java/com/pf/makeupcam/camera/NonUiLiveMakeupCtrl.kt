/*
 * Runs a live makeup engine on camera frames without a UI, with earring physics and background
 * effects. The expected order is: setSize, then initEyeModel, which prepares the eye model at that
 * preview size and wakes any thread blocked in release. renderWithEarrings copies earring data
 * into fixed-size slot arrays and stores a setup task. Each processFrame call holds the engine
 * lock while it does three things: applyEffects passes the current LiveSettingCtrl settings and
 * those arrays to updateMakeup, the engine processes the frame, and the stored task runs once. The
 * frame then goes to the renderer, and the detected feature points are returned.
 */
package com.pf.makeupcam.camera

import android.graphics.PointF
import app.context.PfCommon
import com.torletro.clgpuimage.BaseGpuFilter
import com.torletro.clgpuimage.CLMakeupLiveFilter
import com.torletro.clgpuimage.GLVertexConstants
import com.torletro.clgpuimage.GPUImageBackgroundFilter
import com.torletro.youcammakeup.camera.CameraConstants
import com.torletro.youcammakeup.core.BaseVenusLive
import com.torletro.youcammakeup.core.MakeupFrameData
import com.torletro.youcammakeup.jniproxy.CUIVenusLive
import com.google.common.collect.ImmutableSet
import com.pf.common.utility.Log
import com.pf.pfcamera.PfCamera
import com.pf.ymk.model.BeautyMode
import java.util.concurrent.atomic.AtomicBoolean

class NonUiLiveMakeupCtrl(
    private val baseVenusLive: BaseVenusLive,
    private val filter: CLMakeupLiveFilter,
    ) : LiveMakeupRenderer {

    private val foregroundBackgroundFilter: GPUImageBackgroundFilter
    private val backgroundMaskFilter: GPUImageBackgroundFilter
    private val liveMakeupCtrl: BackgroundEffectHelper
    private val featurePointsCtrl: MakeupFrameData

    /**
     * Read once at construction. It sets the length of makeupStates, featureFlags, featureCounts
     * and faceFlags.
     */
    private val faceCount: Int = CUIVenusLive.getMaxFaceCount()
    private val effectCtrl: ApplyEffectCtrl = ApplyEffectCtrl(this, faceCount, null)
    private val renderer: GLVertexConstants = GLVertexConstants.create(filter)

    /**
     * Stays false until initEyeModel finishes, whether it succeeds or runs out of memory. It is
     * also the monitor that release waits on and that initEyeModel notifies.
     */
    private val initialized = AtomicBoolean()
    private var eyeBrowSkinFlag: Boolean = false
    private var peltaRelFlag: Boolean = false

    /**
     * Set by setSize and read by getPreviewSize. initEyeModel passes that size to the engine, so
     * setSize must be called first. Before that call the size is 0 x 0.
     */
    @Volatile private var width: Int = 0
    @Volatile private var height: Int = 0
    /**
     * Number of filled earring slots, from 0 to MAX_EAR_COUNT. When it is 0, applyEffects turns
     * earrings off even if the earring mode is active.
     */
    private var earringCount: Int = 0
    /**
     * One-shot task that processFrame runs and then clears.
     */
    private var setupFilterTask: Runnable? = null

    private val defaultAnchor: CameraConstants.CameraPresets
    /**
     * The earring arrays below are indexed by slot, 0 to MAX_EAR_COUNT-1, and always keep their
     * full length. renderWithEarrings fills them, and each frame passes them to updateMakeup
     * together with earringCount.
     */
    private val earringAnchorBases: Array<CameraConstants.FaceDetectionResult?>
    private val earringInnerAnchors: Array<CameraConstants.FaceDetectionResult?>
    private val earboneIndices: IntArray
    private val earboneAlignIndices: IntArray
    private val earringVersions: FloatArray
    private val occludeIndices: IntArray
    /**
     * Each slot row has a fixed width set by its cap, so the engine always receives rectangular
     * arrays.
     */
    private val chainSettings: Array<Array<EarringChainSettings?>>
    private val jointSettings: Array<Array<EarringJointSettings?>>
    private val chainMasses: FloatArray
    private val chainDampings: FloatArray
    private val convexColliders: Array<Array<EarringConvexColliders?>>
    private val objectSettings: Array<Array<EarringObjectSettings?>>
    /**
     * Shared with the BackgroundEffectHelper created in init. processFrame holds it around
     * stopAnimations.
     */
    private val frameLock: Any
    /**
     * One entry per face, each starting as FaceState.NULL.
     */
    private val makeupStates: Array<CameraConstants.FaceState?>

    /**
     * Holds defaultAnchor plus the per-face states, and applyEffects calls update on each of them
     * every frame. Because it is a set, an entry added more than once is kept only once.
     */
    private var stateList: Collection<CameraConstants>
    /**
     * Reset at the start of every applyEffects call: each flag takes the skin toner state and each
     * count goes back to 0.
     */
    private val featureFlags: BooleanArray
    private val featureCounts: IntArray

    private val faceFlags: BooleanArray

    /**
     * Property initializers declared above this block run first, so faceCount is already set when
     * the arrays below are sized.
     */
    init {
        defaultAnchor = CameraConstants.CameraPresets
        earringAnchorBases = arrayOfNulls(MAX_EAR_COUNT)
        earringInnerAnchors = arrayOfNulls(MAX_EAR_COUNT)
        earboneIndices = IntArray(MAX_EAR_COUNT)
        earboneAlignIndices = IntArray(MAX_EAR_COUNT)
        earringVersions = FloatArray(MAX_EAR_COUNT)
        occludeIndices = IntArray(MAX_EAR_COUNT)
        chainSettings = Array(MAX_EAR_COUNT) { arrayOfNulls(MAX_CHAIN_COUNT) }
        jointSettings = Array(MAX_EAR_COUNT) { arrayOfNulls(MAX_JOINT_COUNT) }
        chainMasses = FloatArray(MAX_EAR_COUNT)
        chainDampings = FloatArray(MAX_EAR_COUNT)
        convexColliders = Array(MAX_EAR_COUNT) { arrayOfNulls(MAX_CONVEX_COUNT) }
        objectSettings = Array(MAX_EAR_COUNT) { arrayOfNulls(MAX_OBJECT_COUNT) }
        frameLock = Object()

        val stateListBuilder = ImmutableSet.builder<CameraConstants>().add(defaultAnchor)
        makeupStates = arrayOfNulls(faceCount)
        for (i in 0 until faceCount) {
            makeupStates[i] = CameraConstants.FaceState.NULL
            stateListBuilder.add(CameraConstants.FaceState.NULL)
        }
        stateList = stateListBuilder.build()
        featureFlags = BooleanArray(faceCount)
        featureCounts = IntArray(faceCount)

        // The foreground filter is passed to both the background helper and MakeupFrameData. The
        // mask filter goes only to the helper.
        foregroundBackgroundFilter = GPUImageBackgroundFilter(true, false)
        backgroundMaskFilter = GPUImageBackgroundFilter(false, false)
        liveMakeupCtrl = BackgroundEffectHelper.create(PfCommon.getContext(), foregroundBackgroundFilter, backgroundMaskFilter, frameLock)
        featurePointsCtrl = MakeupFrameData(baseVenusLive, filter, foregroundBackgroundFilter)
        faceFlags = BooleanArray(faceCount)
    }

    /**
     * Called only from processFrame, which already holds the engine lock; this method takes the
     * same lock again inside it. It reads the settings once, updates every state, resets the
     * per-face arrays and then pushes everything to the engine in one updateMakeup call.
     */
    private fun applyEffects() {
        val config = LiveSettingCtrl.getCurrent()
        for (stateConstants in stateList) stateConstants.update()
        featureFlags.fill(config.isActive(BeautyMode.SKIN_TONER))
        featureCounts.fill(0)

        val preset = defaultAnchor.getPresetHolder()
        baseVenusLive.getLock().lock()
        try {
            // Eyebrow flags and values are sent only while the eyebrow mode is active. Nothing
            // here clears values sent on earlier frames.
            if (config.isActive(BeautyMode.EYE_BROW)) {
                baseVenusLive.setEyebrowFlags(preset.eyebrowFlags)
                baseVenusLive.setEyebrowValues(preset.eyebrowValues)
            }

            val curConfig = LiveSettingCtrl.getCurrent()
            // A missing or invisible lip-art extra leaves fenveBexFlag false. When it is true, it
            // switches on both face-art layers.
            val flagPair = curConfig.getModeExtra(BeautyMode.LIP_ART) as FlagPair?
            val fenveBexFlag = config.isActive(BeautyMode.LIP_ART) && flagPair != null && flagPair.isVisible()

            // All arguments are positional, so their order must match the engine's signature.
            // Earrings are enabled only when the mode is active and earringCount > 0. For example,
            // the earring mode active with 0 earrings staged passes false.
            baseVenusLive.updateMakeup(
                config.isActive(BeautyMode.EYE_BROW),
                preset.eyeShadowPreset,
                preset.lipPreset,
                preset.blushPreset,
                preset.foundationPreset,
                preset.eyelinerPreset,
                preset.mascaraPreset,
                preset.browPreset,
                preset.contourPreset,
                preset.highlightPreset,
                preset.bronzerPreset,
                config.isActive(BeautyMode.EYE_CONTACT),
                eyeBrowSkinFlag,
                featureFlags,
                featureCounts,
                faceFlags,
                makeupStates,

                config.hasActiveMode(),
                config.isActive(BeautyMode.FACE_ART) || fenveBexFlag,
                config.isActive(BeautyMode.FACE_ART_LAYER_2) || fenveBexFlag,
                config.isActive(BeautyMode.HAIR_DYE),
                peltaRelFlag,
                config.isActive(BeautyMode.FACE_CONTOUR),
                false,
                false,
                config.isActive(BeautyMode.TEETH_WHITENER),
                config.isActive(BeautyMode.BACKGROUND),
                false,
                false,
                false,

                config.isActive(BeautyMode.EARRINGS) && earringCount > 0,
                earringAnchorBases,
                earringInnerAnchors,
                earboneIndices,
                earboneAlignIndices,
                occludeIndices,
                earringVersions,
                objectSettings,
                chainSettings,
                jointSettings,
                chainMasses,
                chainDampings,
                convexColliders,
                earringCount
            )

        }
        finally {
            // Released in finally, so an exception from updateMakeup does not leave the lock held.
            baseVenusLive.getLock().unlock()
        }
    }

    /**
     * Builds a new size object from the current fields on every call.
     */
    override fun getPreviewSize(): PfCamera.CameraSize = PfCamera.CameraSize(width, height)

    /**
     * Fills slots 0 through earringCount-1 from the lists and resets the rest to defaults. Any
     * list that is shorter than earringCount throws. The setup task runs once, on the
     * next processed frame.
     */
    override fun renderWithEarrings(earringAnchorBaseList: List<CameraConstants.FaceDetectionResult>, earringInnerAnchorList: List<CameraConstants.FaceDetectionResult>, earringEarboneIndexList: List<Int>, earringEarboneAlignIndexList: List<Int>, earringVersionList: List<Float>, earringObjectSettingLists: List<List<EarringObjectSettings>>, earringOccludeIndexList: List<Int>, earringChainSettingLists: List<List<EarringChainSettings>>, earringJointSettingLists: List<List<EarringJointSettings>>, earringChainMassList: List<Float>, earringChainDampingList: List<Float>, earringConvexColliderLists: List<List<EarringConvexColliders>>, setupFilterTask: Runnable) {
        // Caps the slot count. For example, 25 object-setting lists give 20 slots and 3 lists give
        // 3. Every other per-ear list is then indexed from 0 to earringCount-1.
        earringCount = Math.min(earringObjectSettingLists.size, MAX_EAR_COUNT)
        var i = 0
        // This loop walks only the first earringCount lists. Entries of an inner list beyond its
        // cap are dropped.
        for (settings in earringObjectSettingLists.take(earringCount)) {
            // Each row is reset before it is copied. For example, a slot with 2 objects gets them
            // at indices 0 and 1, and indices 2 to 49 keep fresh defaults.
            for (j in 0 until MAX_OBJECT_COUNT) objectSettings[i][j] = EarringObjectSettings()
            for (j in 0 until minOf(settings.size, MAX_OBJECT_COUNT)) objectSettings[i][j] = settings[j]
            earringAnchorBases[i] = earringAnchorBaseList[i]
            earringInnerAnchors[i] = earringInnerAnchorList[i]
            earboneIndices[i] = earringEarboneIndexList[i]
            earboneAlignIndices[i] = earringEarboneAlignIndexList[i]
            occludeIndices[i] = earringOccludeIndexList[i]
            earringVersions[i] = earringVersionList[i]

            for (j in 0 until MAX_CHAIN_COUNT) chainSettings[i][j] = EarringChainSettings()
            // take caps the copy, so no index can pass MAX_CHAIN_COUNT-1. The joint and collider
            // loops below do the same with their own caps.
            for ((j, chain) in earringChainSettingLists[i].take(MAX_CHAIN_COUNT).withIndex()) chainSettings[i][j] = chain
            for (j in 0 until MAX_JOINT_COUNT) jointSettings[i][j] = EarringJointSettings()
            for ((j, joint) in earringJointSettingLists[i].take(MAX_JOINT_COUNT).withIndex()) jointSettings[i][j] = joint

            chainMasses[i] = earringChainMassList[i]
            chainDampings[i] = earringChainDampingList[i]

            for (j in 0 until MAX_CONVEX_COUNT) convexColliders[i][j] = EarringConvexColliders()
            for ((j, convex) in earringConvexColliderLists[i].take(MAX_CONVEX_COUNT).withIndex()) convexColliders[i][j] = convex
            i++
        }
        // Slots from earringCount onward get -1 bone indices, -2 as the occlude index, and zero
        // version, mass and damping.
        while (i < MAX_EAR_COUNT) {
            for (j in 0 until MAX_OBJECT_COUNT) objectSettings[i][j] = EarringObjectSettings()
            earringAnchorBases[i] = CameraConstants.FaceDetectionResult()
            earringInnerAnchors[i] = CameraConstants.FaceDetectionResult()
            earboneIndices[i] = -1
            earboneAlignIndices[i] = -1
            occludeIndices[i] = -2
            earringVersions[i] = 0f
            for (j in 0 until MAX_CHAIN_COUNT) chainSettings[i][j] = EarringChainSettings()
            for (j in 0 until MAX_JOINT_COUNT) jointSettings[i][j] = EarringJointSettings()
            chainMasses[i] = 0f
            chainDampings[i] = 0f

            i++
        }
        // Stored last. A second call before the next frame replaces the task, so only the newer
        // one runs.
        this.setupFilterTask = setupFilterTask
    }

    /**
     * The argument sets smoothing, not rotation. A positive value such as 30 turns smoothing on at
     * that strength, and 0 or a negative value turns it off. The engine is updated under its lock,
     * and the filter flag is set after the lock is released.
     */
    override fun setDisplayRotation(intensity: Int) {
        val smoothingEnabled = intensity > 0
        baseVenusLive.getLock().lock()
        try {
            baseVenusLive.setSmoothing(smoothingEnabled, intensity)
        } finally {
            baseVenusLive.getLock().unlock()
        }

        filter.setFeatureEnabled(CLMakeupLiveFilter.MakeupLiveFeatures.SMOOTH, smoothingEnabled)
    }

    /**
     * Returns immediately once the eye model is ready. Otherwise it blocks until initEyeModel sets
     * the flag, which it also sets when the model runs out of memory.
     */
    override fun release() {
        // Fast path, taken without the monitor once initialization has finished.
        if (initialized.get()) return
        synchronized(initialized) {
            // The loop checks the flag again after each wake-up. Any throwable from wait,
            // including an interruption, is swallowed and the wait resumes.
            while (!initialized.get()) {
                try {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN") //suppress "(initialized as Object).wait()"
                    (initialized as Object).wait()
                } catch (ignored: Throwable) {
                }
            }
        }
    }

    /**
     * The config is stored even when it is null, but effects are applied only for a non-null
     * config.
     */
    override fun applyConfig(payload: BackgroundConfig?) {
        liveMakeupCtrl.setConfig(payload)
        payload?.let { liveMakeupCtrl.applyEffects() }
    }

    fun getEffectCtrl(): ApplyEffectCtrl {
        return effectCtrl
    }

    fun getForegroundFilter(): GPUImageBackgroundFilter {
        return foregroundBackgroundFilter
    }

    override fun getFilter() : CLMakeupLiveFilter {
        return filter
    }

    fun getBackgroundMaskFilter(): GPUImageBackgroundFilter {
        return backgroundMaskFilter
    }

    /**
     * The makeup and LUT passes that a frame test chains around the main filter. This controller draws
     * the makeup in [filter] itself and keeps no LUT, so each is a renderer stand-in that draws its
     * input unchanged (BaseGpuFilter's own shader) and only keeps the frame rotation.
     */
    private val makeupFilter = PassThroughFilter()
    private val lutFilter = PassThroughFilter()

    fun getMakeupFilter(): PassThroughFilter = makeupFilter

    fun getLutFilter(): PassThroughFilter = lutFilter

    class PassThroughFilter : BaseGpuFilter() {
        private var rotation: Int = 0

        fun setRotation(rotation: Int) {
            this.rotation = rotation
        }
    }

    fun getRenderer(): GLVertexConstants {
        return renderer
    }

    /**
     * Runs only once. The preview size must be set with setSize first. Waiters are notified once
     * preparation succeeds or runs out of memory.
     */
    fun initEyeModel() {
        try {
			// A repeat call returns here and skips the notify block below, which already ran on
			// the first call.
			if (initialized.get()) return
			baseVenusLive.getLock().lock()
			try {
				// Uses the size from getPreviewSize, so the values passed to setSize must already
				// be in place.
				LiveMakeupCtrl.prepareEyeModel(baseVenusLive, getPreviewSize())
			} finally {
				baseVenusLive.getLock().unlock()
			}
		} catch (e: OutOfMemoryError) {
			Log.errorWithThrowable("NonUiLiveMakeupCtrl", "Out of memory when init eye model", e)
		}
		// Also after running out of memory, so the waiters go on without the eye model in place
		// of waiting for ever.
		synchronized(initialized) {
			initialized.set(true)
			@Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN") //suppress "(initialized as Object).notifyAll()"
            (initialized as Object).notifyAll()
		}
    }

    /**
     * Delegates to the background helper's refreshEffects.
     */
    fun release2() {
        liveMakeupCtrl.refreshEffects()
    }

    /**
     * Must be called before initEyeModel. width and height are separate volatile writes.
     */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Holds the engine lock for the whole frame. Settings are applied before processFrameData so
     * that this frame uses them. The setup task runs after the engine has processed the frame and
     * before upload, and the points are read after applyDetection.
     */
    fun processFrame(frame: Frame) : List<PointF> {
        baseVenusLive.getLock().lock()
        try {
            applyEffects()
            baseVenusLive.processFrameData(frame.getData(), frame.getWidth(), frame.getHeight(), frame.getRotation(), false, false)

            featurePointsCtrl.isAllDataReady
            if (setupFilterTask != null) {
                // Cleared only after run returns, so if the task throws it runs again on the next
                // frame.
                setupFilterTask!!.run()
                setupFilterTask = null
            }
            // Rotation was passed to the engine above, but the render frame built here carries
            // only data, width and height.
            renderer.uploadFrame(frame.toRenderFrame(), null, null)

            featurePointsCtrl.applyDetection()

            // Synchronized on frameLock, the monitor the background helper was given at
            // construction.
            synchronized(frameLock) { liveMakeupCtrl.stopAnimations() }
            val featurePoints: List<PointF> = featurePointsCtrl.featurePoints
            return featurePoints
        }
        finally {
            baseVenusLive.getLock().unlock()
        }

    }

    /**
     * Holds one camera frame. getData returns the same array the constructor received.
     */
    class Frame(private val data: ByteArray, private val width: Int, private val height: Int, private val rotation: Int) {
        fun getData(): ByteArray {
            return data
        }

        fun getWidth(): Int {
            return width
        }

        fun getHeight(): Int {
            return height
        }

        fun getRotation(): Int {
            return rotation
        }

        fun toRenderFrame(): GLVertexConstants.Frame {
            return GLVertexConstants.Frame.newBuilder()
                .setData(data)
                .setWidth(width)
                .setHeight(height)
                .build()
        }
    }

    companion object {
        /**
         * These caps size the fixed arrays passed to the engine. Inputs beyond them are dropped.
         */
        private const val MAX_EAR_COUNT = 20
        private const val MAX_OBJECT_COUNT = 50
        private const val MAX_CHAIN_COUNT = 50
        private const val MAX_JOINT_COUNT = 50
        private const val MAX_CONVEX_COUNT = 50
    }

}
