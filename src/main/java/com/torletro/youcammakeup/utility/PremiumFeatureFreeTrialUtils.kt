package com.torletro.youcammakeup.utility

import android.content.Context
import app.context.PfCommon
import com.google.gson.reflect.TypeToken
import com.pf.ymk.model.BeautyMode
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState
import com.torletro.youcammakeup.kernelctrl.status.SessionState
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.pf.common.android.PackageUtils

object PremiumFeatureFreeTrialUtils {

    /** The premium features that have a free-trial use counter. */
    enum class FreeTrialFeature {
        PHOTO_REPAIR,
        OBJECT_REMOVAL,
        EXPANSION,
        AI_EXPRESSION,
        WRINKLE_REMOVAL,
        TEETH_WHITENER,
        SLIM,
        LIP_PLUMPER,
        AI_TRANSFER,
        AI_HAIRSTYLE_CUSTOM,
        VALSAVEL,
        TALLER,
        PELTAREL,
        FACE_SWAP,
        BODY_TUNER,
        BEARD,
        ANIMATION,
        AI_SCENE,
        AI_RETAKE,
        AI_REPLACE,
        AI_ENHANCE,
        AI_CLOTHING,
        SKIN_CARE,
        SHINE,
        PORE_REMOVAL,
        LIP_COLOR,
        IMAGE_TO_IMAGE,
        EYE_LINER,
        EYE_BAG,
        DOUBLE_CHIN,
        CONCEALER,
        BLEMISH,
        AI_LIGHTING,
        AI_HAIRSTYLE,
        AGING;

        /**
         * The tag a session state keeps for a use of this feature; the apply events look for it
         * in the state's free-trial features.
         */
        val key: String get() = name

        // The other names callers read the tag by.
        val featureName: String get() = key
        val featureId: String get() = key
        val id: String get() = key

        /**
         * The edit mode the feature's trial unlocks (the edit screen's free-trial mode list), by name;
         * the AI scene and image-to-image rooms save under no mode (UNDEFINED), as their screens do.
         */
        val beautyMode: BeautyMode get() = when (this) {
            PHOTO_REPAIR -> BeautyMode.PHOTO_REPAIR
            OBJECT_REMOVAL -> BeautyMode.OBJECT_REMOVAL
            EXPANSION -> BeautyMode.EXPANSION
            AI_EXPRESSION -> BeautyMode.AI_EXPRESSION
            WRINKLE_REMOVAL -> BeautyMode.WRINKLE_REMOVAL
            TEETH_WHITENER -> BeautyMode.TEETH_WHITENER
            SLIM -> BeautyMode.SLIM
            LIP_PLUMPER -> BeautyMode.LIP_PLUMPER
            AI_TRANSFER -> BeautyMode.AI_TRANSFER
            AI_HAIRSTYLE_CUSTOM, AI_HAIRSTYLE -> BeautyMode.AI_HAIRSTYLE
            VALSAVEL -> BeautyMode.VALSAVEL
            TALLER -> BeautyMode.TALLER
            PELTAREL -> BeautyMode.HAIR_DYE
            FACE_SWAP -> BeautyMode.FACE_SWAP
            BODY_TUNER -> BeautyMode.BODY_TUNER
            BEARD -> BeautyMode.BEARD
            ANIMATION -> BeautyMode.ANIMATION
            AI_SCENE -> BeautyMode.UNDEFINED
            AI_RETAKE -> BeautyMode.AI_RETAKE
            AI_REPLACE -> BeautyMode.AI_REPLACE
            AI_ENHANCE -> BeautyMode.AI_ENHANCE
            AI_CLOTHING -> BeautyMode.AI_CLOTHING
            SKIN_CARE -> BeautyMode.SKIN_CARE
            SHINE -> BeautyMode.SHINE_REMOVAL
            PORE_REMOVAL -> BeautyMode.PORE_REMOVAL
            LIP_COLOR -> BeautyMode.LIP_STICK
            IMAGE_TO_IMAGE -> BeautyMode.UNDEFINED
            EYE_LINER -> BeautyMode.EYE_LINES
            EYE_BAG -> BeautyMode.EYE_BAG_REMOVAL
            DOUBLE_CHIN -> BeautyMode.DOUBLE_CHIN_REMOVAL
            CONCEALER -> BeautyMode.CONCEALER
            BLEMISH -> BeautyMode.BLEMISH_REMOVAL
            AI_LIGHTING -> BeautyMode.AI_LIGHTING
            AGING -> BeautyMode.AGING
        }
    }

    /** An entry of the stored free-trial lists. */
    class FreeTrialItem

    private val prefs by lazy {
        PfCommon.getApplicationContext().getSharedPreferences("PremiumFeatureFreeTrial", Context.MODE_PRIVATE)
    }

    /**
     * The stored use count of the feature's free trial, as text ("0" before the first use). The
     * trial helpers compare it with the feature's cloud limit and the purchase state.
     */
    @JvmStatic
    fun get(feature: FreeTrialFeature): String = prefs.getString(feature.name, "0") ?: "0"

    @JvmStatic
    fun set(feature: FreeTrialFeature, value: String) {
        prefs.edit().putString(feature.name, value).apply()
        for (listener in usageListeners.toList()) {
            listener.onUsageCountChange(feature, value)
        }
    }

    /** Whether a use count is stored for the feature (its trial has been started). */
    @JvmStatic
    fun hasUsageRecord(feature: FreeTrialFeature): Boolean = prefs.contains(feature.name)

    /**
     * The trial counter of a makeup mode that has one (eyeliner, hair dye, lipstick, as the trial
     * helpers ask for them).
     */
    @JvmStatic
    fun featureFor(mode: BeautyMode): FreeTrialFeature = when (mode) {
        BeautyMode.EYE_LINES -> FreeTrialFeature.EYE_LINER
        BeautyMode.HAIR_DYE -> FreeTrialFeature.PELTAREL
        BeautyMode.LIP_STICK -> FreeTrialFeature.LIP_COLOR
        else -> throw IllegalArgumentException("No free trial counter for $mode")
    }

    /** Told the feature and its new use count each time a count is stored. */
    interface FreeTrialUsageListener {
        fun onUsageCountChange(feature: FreeTrialFeature, count: String)
    }

    private val usageListeners = LinkedHashSet<FreeTrialUsageListener>()

    @JvmStatic
    fun addFreeTrialUsageListener(listener: FreeTrialUsageListener) {
        usageListeners.add(listener)
    }

    @JvmStatic
    fun removeFreeTrialUsageListener(listener: FreeTrialUsageListener) {
        usageListeners.remove(listener)
    }

    @JvmStatic
    fun getValue(feature: FreeTrialFeature): String = get(feature)

    @JvmStatic
    fun setValue(feature: FreeTrialFeature, value: String) = set(feature, value)

    // get/set under the names the feature trial helpers use.
    @JvmStatic
    fun getUsedCount(feature: FreeTrialFeature): String = get(feature)

    @JvmStatic
    fun getTrialCount(feature: FreeTrialFeature): String = get(feature)

    @JvmStatic
    fun getTrialUsedCount(feature: FreeTrialFeature): String = get(feature)

    @JvmStatic
    fun usageCount(feature: FreeTrialFeature): String = get(feature)

    @JvmStatic
    fun setUsedCount(feature: FreeTrialFeature, value: String) = set(feature, value)

    @JvmStatic
    fun setTrialCount(feature: FreeTrialFeature, value: String) = set(feature, value)

    /**
     * Uses up one free trial of a mode's feature: its stored use count goes up by one, as the
     * feature trial helpers count a use (TeethWhitenerPanel calls it on each state refresh).
     */
    @JvmStatic
    fun useFreeTrial(mode: BeautyMode) {
        val feature = if (mode == BeautyMode.TEETH_WHITENER) FreeTrialFeature.TEETH_WHITENER else featureFor(mode)
        set(feature, (get(feature).toInt() + 1).toString())
    }

    /**
     * Whether free trials are offered to this user (the animation export's trial gate): as each feature's trial
     * helper beside this object decides it, only to a user who has bought nothing, in the Ymk package and outside
     * the China store.
     */
    @JvmStatic
    fun isFreeTrialEnabled(): Boolean =
        !IAPInfo.getInstance().hasPurchased() && PackageUtils.isYmk() && !StoreProvider.CURRENT.isChina()

    /**
     * Whether the user is in a free-trial period now (CameraCtrl skips its premium prompts then): the stored trial
     * (IAPPrefHelper's trial purchase time and days) has not expired.
     */
    @JvmStatic
    fun isInFreeTrial(): Boolean = !IAPPrefHelper.isFreeTrialExpired()

    /**
     * Whether the feature's free trial runs (the edit screen lists its mode as a trial mode): trials are offered
     * and the server gives the feature an allowance (getTrialLimit), as DradeZoRemovalHelper.isFreeTrialActive has it.
     * Whether a use is left is hasFreeUse.
     */
    @JvmStatic
    fun isFreeTrialActive(feature: FreeTrialFeature): Boolean = isFreeTrialEnabled() && getTrialLimit(feature).toInt() > 0

    /** Whether the feature has a free use left: its use count is under its allowance. */
    @JvmStatic
    fun hasFreeUse(feature: FreeTrialFeature): Boolean = !isUsedUp(feature)

    /** The modes of the features whose free trial runs now. */
    @JvmStatic
    fun getFreeTrialModes(): List<BeautyMode> =
        FreeTrialFeature.values().filter { isFreeTrialActive(it) }.map { it.beautyMode }

    /**
     * Tells the usage listeners each stored use count again, so the trial views read the stored
     * state anew (the edit screen calls it when it opens and after a live camera result).
     */
    @JvmStatic
    fun refreshTrialState() {
        for (feature in FreeTrialFeature.values()) {
            if (hasUsageRecord(feature)) {
                for (listener in usageListeners.toList()) {
                    listener.onUsageCountChange(feature, get(feature))
                }
            }
        }
    }

    @JvmStatic
    fun refreshTrialStatus() = refreshTrialState()

    /** Whether free-trial uses count against a limit: they do, as nothing stored lifts it. */
    @JvmStatic
    fun isTrialLimited(): Boolean = true

    /**
     * How many free trials the feature allows: the server's allowance (CloudExportHelper's export status of the
     * feature, -1 while unset), as the trial helpers' remaining counts and the previews' limit_times read it; none
     * for a feature without one.
     */
    @JvmStatic
    fun getTrialLimit(feature: FreeTrialFeature): String = when (feature) {
        FreeTrialFeature.EYE_LINER -> CloudExportHelper.eyelinerStatus
        FreeTrialFeature.PELTAREL -> CloudExportHelper.hairColorStatus
        FreeTrialFeature.LIP_COLOR -> CloudExportHelper.lipColorStatus
        FreeTrialFeature.PHOTO_REPAIR -> CloudExportHelper.photoRepairStatus
        FreeTrialFeature.OBJECT_REMOVAL -> CloudExportHelper.removalStatus
        FreeTrialFeature.EXPANSION -> CloudExportHelper.expansionStatus
        FreeTrialFeature.AI_EXPRESSION -> CloudExportHelper.expressionStatus
        FreeTrialFeature.WRINKLE_REMOVAL -> CloudExportHelper.wrinkleStatus
        FreeTrialFeature.TEETH_WHITENER -> CloudExportHelper.teethWhitenStatus
        FreeTrialFeature.SLIM -> CloudExportHelper.slimStatus
        FreeTrialFeature.LIP_PLUMPER -> CloudExportHelper.lipPlumperStatus
        FreeTrialFeature.AI_HAIRSTYLE_CUSTOM -> CloudExportHelper.hairstyleCustomStatus
        FreeTrialFeature.VALSAVEL -> CloudExportHelper.valsavelStatus
        FreeTrialFeature.TALLER -> CloudExportHelper.tallerStatus
        FreeTrialFeature.BODY_TUNER -> CloudExportHelper.bodyTunerStatus
        FreeTrialFeature.ANIMATION -> CloudExportHelper.animationStatus
        FreeTrialFeature.AI_RETAKE -> CloudExportHelper.retakeStatus
        FreeTrialFeature.AI_CLOTHING -> CloudExportHelper.clothStatus
        FreeTrialFeature.SHINE -> CloudExportHelper.shineStatus
        FreeTrialFeature.PORE_REMOVAL -> CloudExportHelper.poreStatus
        FreeTrialFeature.IMAGE_TO_IMAGE -> CloudExportHelper.aiTextToImageStatus
        FreeTrialFeature.EYE_BAG -> CloudExportHelper.eyebagStatus
        FreeTrialFeature.DOUBLE_CHIN -> CloudExportHelper.dradeZoStatus
        FreeTrialFeature.CONCEALER -> CloudExportHelper.concealerStatus
        FreeTrialFeature.BLEMISH -> CloudExportHelper.blemishStatus
        FreeTrialFeature.AGING -> CloudExportHelper.agingStatus
        else -> 0
    }.toString()

    /** A mode's feature (the trial helpers' name for featureFor). */
    @JvmStatic
    fun getFeature(mode: BeautyMode): FreeTrialFeature = featureFor(mode)

    /** Whether the feature's free trials are used up: its use count has reached getTrialLimit. */
    @JvmStatic
    fun isUsedUp(feature: FreeTrialFeature): Boolean = get(feature).toInt() >= getTrialLimit(feature).toInt()

    /** Whether free-trial uses are unlimited: never while they count against a limit (isTrialLimited). */
    @JvmStatic
    fun isUnlimited(): Boolean = !isTrialLimited()

    // ---- per-state trial checks (the edit screen and the removal room ask them of the edited state) ----

    /**
     * Whether the state applies the mode: the caller says so, or the state holds its layer or a level. The callers ask
     * the reshape and wrinkle modes too, which have no layer: the general-setting read (which throws for them) is asked
     * only of the modes that have one.
     */
    @JvmStatic
    fun isModeApplied(state: AbstractMakeupState?, mode: BeautyMode, enabled: Boolean): Boolean =
        enabled || (state != null && ((mode.hasGeneralSetting() && state.isModeAvailable(mode)) || AbstractMakeupState.isValidValue(state.getLevel(mode))))

    /**
     * The applied mode runs on its free trial: only while that mode's trial runs (getFreeTrialModes) and has a use
     * left. The list is asked first: the state's general-setting read throws for modes that have none (the reshape
     * modes).
     */
    @JvmStatic
    fun isFreeTrialUsed(state: AbstractMakeupState?, mode: BeautyMode, enabled: Boolean): Boolean =
        getFreeTrialModes().contains(mode) && FreeTrialFeature.values().any { it.beautyMode == mode && hasFreeUse(it) }
                && isModeApplied(state, mode, enabled)

    /** The applied mode needs a purchase: not premium and not under a running trial. */
    @JvmStatic
    fun isPremiumRequired(state: AbstractMakeupState?, mode: BeautyMode, enabled: Boolean): Boolean =
        isModeApplied(state, mode, enabled) && !IAPInfo.getInstance().isPremium() && !isFreeTrialUsed(state, mode, enabled)

    /** A mode applied under its running trial (enabled: the editor marked it used) uses one trial of its feature. */
    @JvmStatic
    @JvmOverloads
    fun applyFreeTrial(state: AbstractMakeupState?, mode: BeautyMode, enabled: Boolean = false) {
        if (!isFreeTrialUsed(state, mode, enabled)) return
        val feature = FreeTrialFeature.values().firstOrNull { it.beautyMode == mode } ?: return
        set(feature, (get(feature).toInt() + 1).toString())
    }

    /** On save: each running trial mode that the saved state applies uses one trial. */
    @JvmStatic
    fun applyFreeTrial(usedEffectSkuMetadata: List<*>?, state: SessionState?) {
        val makeupState = state?.getMakeupState() ?: return
        for (mode in getFreeTrialModes()) applyFreeTrial(makeupState, mode)
    }

    object PelneVelRepository {
        // Type tokens for the stored free-trial item lists
        class FreeTrialItemsTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialHistoryTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialStatusTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
        class FreeTrialConfigTypeToken : TypeToken<List<PremiumFeatureFreeTrialUtils.FreeTrialItem>>()
    }


}
