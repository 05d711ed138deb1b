package com.torletro.youcammakeup.clflurry

import android.os.Handler
import android.os.Looper
import com.pf.ymk.model.YMKFeatures.EventFeature

/**
 * The reshape part of the apply/save events. While a state fills an event, every reshape slider in
 * use is recorded here under its group (face, eye, nose, lip, brow); the save event then reads the
 * groups ("reshape_use") and the sliders. The reshape panel reports the intensities it applied as
 * one YMK_Reshape_Intensity event.
 */
object ReshapeMinerixHelper {

    /** The reshape groups, named as their features ("reshape_face", ... "reshape_brow"). */
    enum class Group(private val feature: EventFeature, vararg members: EventFeature) {
        FACE(EventFeature.ReshapeFace, EventFeature.FaceReshaper, EventFeature.FaceReshaperLeft, EventFeature.FaceReshaperRight,
            EventFeature.HeadSize, EventFeature.ChinReshaper, EventFeature.ChinReshaperLeft, EventFeature.ChinReshaperRight,
            EventFeature.FaceWidth, EventFeature.FaceMiddle, EventFeature.ChinLength, EventFeature.FaceForehead,
            EventFeature.FaceTemple, EventFeature.FaceTempleLeft, EventFeature.FaceTempleRight,
            EventFeature.PointyChin, EventFeature.PointyChinLeft, EventFeature.PointyChinRight),
        NOSE(EventFeature.ReshapeNose, EventFeature.NoseSize, EventFeature.NoseLength, EventFeature.NoseBridge,
            EventFeature.NoseTip, EventFeature.NoseWing, EventFeature.NoseWidth, EventFeature.NoseRoot),
        EYE(EventFeature.ReshapeEye, EventFeature.EyeEnlarger, EventFeature.EyeLeft, EventFeature.EyeRight,
            EventFeature.EyeWidth, EventFeature.EyeHeight, EventFeature.EyeDistance, EventFeature.EyeAngle,
            EventFeature.EyePosition, EventFeature.EyePositionLeft, EventFeature.EyePositionRight,
            EventFeature.EyeInner, EventFeature.EyeInnerLeft, EventFeature.EyeInnerRight,
            EventFeature.EyeOuter, EventFeature.EyeOuterLeft, EventFeature.EyeOuterRight,
            EventFeature.EyeUnder, EventFeature.EyeUnderLeft, EventFeature.EyeUnderRight,
            EventFeature.EyeTail, EventFeature.EyeTailLeft, EventFeature.EyeTailRight),
        LIP(EventFeature.ReshapeLip, EventFeature.LipReshape, EventFeature.LipWidth, EventFeature.LipHeight,
            EventFeature.LipHeightUpper, EventFeature.LipHeightLower, EventFeature.LipPeak),
        BROW(EventFeature.BrowReshape, EventFeature.BrowHeight, EventFeature.BrowThickness, EventFeature.BrowArch,
            EventFeature.BrowDistance);

        private val members: Set<EventFeature> = members.toSet()

        fun getFeatureName(): String = feature.featureName

        companion object {
            fun of(feature: EventFeature): Group? = values().firstOrNull { feature in it.members }
        }
    }

    private val usedGroups = LinkedHashSet<Group>()
    private val usedFeatures = LinkedHashSet<String>()
    private var pendingIntensities: ReshapeIntensityEvent.Builder? = null

    /** Forgets what an earlier event recorded. */
    @Synchronized
    fun reset() {
        usedGroups.clear()
        usedFeatures.clear()
    }

    fun isReshapeFeature(feature: EventFeature): Boolean = Group.of(feature) != null

    /** Records the slider and its group, and counts the group as a used feature of the event. */
    @Synchronized
    fun logReshape(feature: EventFeature, builder: YMKApplyBaseEvent) {
        val group = Group.of(feature) ?: return
        usedGroups.add(group)
        usedFeatures.add(feature.prefixName)
        builder.addUsedFeatures(setOf(group.getFeatureName()))
    }

    /** The groups in use, "^"-joined ("" when none). */
    @Synchronized
    fun getReshapeUse(): String = usedGroups.joinToString("^") { it.getFeatureName() }

    /** The sliders in use, "^"-joined ("" when none). */
    @Synchronized
    fun getReshapeFeatures(): String = usedFeatures.joinToString("^")

    /**
     * Starts the intensity event of one apply with the slider the user moved; the other sliders the
     * apply carries join it, and it is sent once the current work on the main thread is done.
     */
    @JvmStatic
    @Synchronized
    fun reportMainFeature(feature: EventFeature, intensity: Int) {
        sendPending()
        pendingIntensities = ReshapeIntensityEvent.Builder().addFeatureIntensity(feature, intensity)
        Handler(Looper.getMainLooper()).post { sendPending() }
    }

    /** Adds a slider to the pending intensity event; [sendNow] sends the event at once. */
    @JvmStatic
    @Synchronized
    fun reportOtherFeature(feature: EventFeature, intensity: Int, sendNow: Boolean) {
        val builder = pendingIntensities ?: ReshapeIntensityEvent.Builder().also { pendingIntensities = it }
        builder.addFeatureIntensity(feature, intensity)
        if (sendNow) {
            sendPending()
        }
    }

    /**
     * The reshape room's page view when the panel shows; group B logs its own room event instead.
     * Only the page is given ("reshape", as the group-B events name it); the feature stays unset.
     */
    @JvmStatic
    fun sendShowEvent() {
        YMKPageViewFeatureRoomEvent.builder().setPage("reshape").send()
    }

    @Synchronized
    private fun sendPending() {
        pendingIntensities?.send()
        pendingIntensities = null
    }
}
