/*
 * Keeps one integer per editing feature that comes from remote cloud settings, saves it in a local
 * key-value store, and caches it in memory for fast reads. setCloudExport runs on an IO coroutine.
 * It walks the setting ids, finds each matching entry in the response, parses its JSON payload and
 * writes one integer under the feature's store key. It then calls updateCloudExportStatus, which
 * copies every stored integer into an AtomicInteger. The public getters read those AtomicIntegers,
 * which hold -1 until that copy has run.
 */
package com.torletro.youcammakeup.utility

import androidx.annotation.WorkerThread
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse
import com.pf.common.utility.Log
import com.pf.common.utility.ModelPathDecoders
import com.pf.common.utility.StringUtils
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.torletro.youcammakeup.utility.networkcache.JsonConverter

/**
 * A Kotlin object, so the store, the cached values and both key lists are created once and shared
 * by every caller in the process.
 */
object CloudExportHelper {
    /**
     * Kotlin's lazy is synchronized by default, so the store is built once on first use, even when
     * several IO coroutines reach it at the same moment.
     */
    private val preferences: Lazy<ModelPathDecoders> = lazy { createPreferences() }
    /**
     * Every value this object reads or writes lives in this single named store.
     */
    private fun createPreferences() = ModelPathDecoders("YOUCAM_MAKEUP_CLOUD_EXPORT")

    // Each value stays -1 until it has been loaded from the preferences
    private var cloudLipColorExport: AtomicInteger = AtomicInteger(-1)
    /**
     * Each value is set from an IO coroutine in updateCloudExportStatus and read through the
     * getters from any thread. AtomicInteger makes each single value visible across threads. The
     * references themselves are never reassigned in this object.
     */
    private var cloudBlemishExport : AtomicInteger = AtomicInteger(-1)
    private var cloudEyebagExport : AtomicInteger = AtomicInteger(-1)
    private var cloudShineExport : AtomicInteger = AtomicInteger(-1)
    private var cloudDradeZoExport: AtomicInteger = AtomicInteger(-1)
    private var cloudAnimationExport: AtomicInteger = AtomicInteger(-1)
    private var cloudLipPlumperExport: AtomicInteger = AtomicInteger(-1)
    private var cloudWrinkleExport: AtomicInteger = AtomicInteger(-1)
    private var cloudAgingExport: AtomicInteger = AtomicInteger(-1)
    private var cloudPoreExport: AtomicInteger = AtomicInteger(-1)
    private var cloudConcealerExport: AtomicInteger = AtomicInteger(-1)
    private var cloudTeethWhitenExport: AtomicInteger = AtomicInteger(-1)
    private var cloudBodyTunerExport: AtomicInteger = AtomicInteger(-1)
    private var cloudSlimExport: AtomicInteger = AtomicInteger(-1)
    private var cloudRemovalExport: AtomicInteger = AtomicInteger(-1)
    private var cloudEyelashExport: AtomicInteger = AtomicInteger(-1)
    private var cloudSkinCareExport: AtomicInteger = AtomicInteger(-1)
    private var cloudEyelinerExport: AtomicInteger = AtomicInteger(-1)
    private var cloudEyebrowExport: AtomicInteger = AtomicInteger(-1)
    private var cloudHairColorExport: AtomicInteger = AtomicInteger(-1)

    private var cloudTallerExport: AtomicInteger = AtomicInteger(-1)
    private var cloudExpressionExport: AtomicInteger = AtomicInteger(-1)
    private var cloudClothExport: AtomicInteger = AtomicInteger(-1)

    private var cloudFabricExport: AtomicInteger = AtomicInteger(-1)
    private var cloudRetakeExport: AtomicInteger = AtomicInteger(-1)
    private var cloudExpansionExport: AtomicInteger = AtomicInteger(-1)
    private var cloudPhotoRepairExport: AtomicInteger = AtomicInteger(-1)
    private var cloudAiTextToImageExport: AtomicInteger = AtomicInteger(-1)
    private var cloudHairstyleCustomExport: AtomicInteger = AtomicInteger(-1)
    private var cloudValsavelExport: AtomicInteger = AtomicInteger(-1)

    /**
     * These are the local store keys, built lazily and then reused. They feed logExportStatus and
     * getExportKeys, and they are not the ids looked up in the cloud response.
     */
    private val exportKeys: Lazy<List<String>> = lazy { buildExportKeys() }
    /**
     * These are the ids matched against the cloud response, in the order setCloudExport processes
     * them.
     */
    private val legacyExportKeys: Lazy<List<String>> = lazy { buildLegacyExportKeys() }

    /**
     * Catches any uncaught exception from the coroutines launched here and only logs it. Work that
     * was skipped in that coroutine is not retried.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // This is null unless the failing coroutine's context carries a CoroutineName.
            val scopeName = context[CoroutineName]

            Log.errorWithThrowable(TAG, "cloudExportCoroutineExceptionHandler(): $scopeName error! ", exception)
        }
    }

    /**
     * Each isXUnset / xStatus pair below follows this pattern. For example, before any load
     * isLipColorUnset is true and lipColorStatus is -1. After a load with nothing stored, the
     * default 0 makes them false and 0.
     */
    @JvmStatic
    val isLipColorUnset get() = cloudLipColorExport.get() == -1
    /**
     * Returns the cached value as is, with no read from the store. A caller that needs loaded data
     * should check isLipColorUnset first.
     */
    @JvmStatic
    val lipColorStatus: Int get() = cloudLipColorExport.get()

    @JvmStatic
    val isBlemishUnset get() = cloudBlemishExport.get() == -1
    @JvmStatic
    val blemishStatus: Int get() = cloudBlemishExport.get()

    @JvmStatic
    val isEyebagUnset get() = cloudEyebagExport.get() == -1
    @JvmStatic
    val eyebagStatus: Int get() = cloudEyebagExport.get()

    @JvmStatic
    val isShineUnset get() = cloudShineExport.get() == -1
    @JvmStatic
    val shineStatus: Int get() = cloudShineExport.get()

    @JvmStatic
    val isDradeZoUnset get() = cloudDradeZoExport.get() == -1
    @JvmStatic
    val dradeZoStatus: Int get() = cloudDradeZoExport.get()

    @JvmStatic
    val isAnimationUnset get() = cloudAnimationExport.get() == -1
    @JvmStatic
    val animationStatus: Int get() = cloudAnimationExport.get()

    @JvmStatic
    val isLipPlumperUnset get() = cloudLipPlumperExport.get() == -1
    @JvmStatic
    val lipPlumperStatus: Int get() = cloudLipPlumperExport.get()

    @JvmStatic
    val isWrinkleUnset get() = cloudWrinkleExport.get() == -1
    @JvmStatic
    val wrinkleStatus: Int get() = cloudWrinkleExport.get()

    /**
     * Aging loads with default 2, so with nothing stored agingStatus becomes 2, not 0.
     */
    @JvmStatic
    val isAgingUnset get() = cloudAgingExport.get() == -1
    @JvmStatic
    val agingStatus: Int get() = cloudAgingExport.get()

    @JvmStatic
    val isPoreUnset get() = cloudPoreExport.get() == -1
    @JvmStatic
    val poreStatus: Int get() = cloudPoreExport.get()

    @JvmStatic
    val isConcealerUnset get() = cloudConcealerExport.get() == -1
    @JvmStatic
    val concealerStatus: Int get() = cloudConcealerExport.get()

    @JvmStatic
    val isTeethWhitenUnset get() = cloudTeethWhitenExport.get() == -1
    @JvmStatic
    val teethWhitenStatus: Int get() = cloudTeethWhitenExport.get()

    @JvmStatic
    val isBodyTunerUnset get() = cloudBodyTunerExport.get() == -1
    @JvmStatic
    val bodyTunerStatus: Int get() = cloudBodyTunerExport.get()

    @JvmStatic
    val isSlimUnset get() = cloudSlimExport.get() == -1
    @JvmStatic
    val slimStatus: Int get() = cloudSlimExport.get()

    @JvmStatic
    val isRemovalUnset get() = cloudRemovalExport.get() == -1
    @JvmStatic
    val removalStatus: Int get() = cloudRemovalExport.get()

    @JvmStatic
    val isEyelashUnset get() = cloudEyelashExport.get() == -1
    @JvmStatic
    val eyelashStatus: Int get() = cloudEyelashExport.get()

    /**
     * Skin care loads with default 2. Once a load has run, this is false unless -1 itself was
     * stored.
     */
    @JvmStatic
    val isSkinCareUnset get() = cloudSkinCareExport.get() == -1

    /**
     * Eyeliner loads with default -1, so when nothing is stored this stays true even after
     * updateCloudExportStatus has run. Eyelash, eyebrow and hair color behave the same way.
     */
    @JvmStatic
    val isEyelinerUnset get() = cloudEyelinerExport.get() == -1
    @JvmStatic
    val eyelinerStatus: Int get() = cloudEyelinerExport.get()

    @JvmStatic
    val isEyebrowUnset get() = cloudEyebrowExport.get() == -1
    @JvmStatic
    val eyebrowStatus: Int get() = cloudEyebrowExport.get()

    @JvmStatic
    val isHairColorUnset get() = cloudHairColorExport.get() == -1
    @JvmStatic
    val hairColorStatus: Int get() = cloudHairColorExport.get()

    @JvmStatic
    val isTallerUnset get() = cloudTallerExport.get() == -1
    @JvmStatic
    val tallerStatus: Int get() = cloudTallerExport.get()

    @JvmStatic
    val isExpressionUnset get() = cloudExpressionExport.get() == -1
    @JvmStatic
    val expressionStatus: Int get() = cloudExpressionExport.get()

    @JvmStatic
    val isClothUnset get() = cloudClothExport.get() == -1
    @JvmStatic
    val clothStatus: Int get() = cloudClothExport.get()

    @JvmStatic
    val isRetakeUnset get() = cloudRetakeExport.get() == -1
    @JvmStatic
    val retakeStatus: Int get() = cloudRetakeExport.get()

    @JvmStatic
    val isExpansionUnset get() = cloudExpansionExport.get() == -1
    @JvmStatic
    val expansionStatus: Int get() = cloudExpansionExport.get()

    @JvmStatic
    val isPhotoRepairUnset get() = cloudPhotoRepairExport.get() == -1
    @JvmStatic
    val photoRepairStatus: Int get() = cloudPhotoRepairExport.get()

    @JvmStatic
    val isAiTextToImageUnset get() = cloudAiTextToImageExport.get() == -1
    @JvmStatic
    val aiTextToImageStatus: Int get() = cloudAiTextToImageExport.get()

    /**
     * This is -1 before a load and 0 after a load with nothing stored.
     */
    @JvmStatic
    val hairstyleCustomStatus: Int get() = cloudHairstyleCustomExport.get()

    @JvmStatic
    val isValsavelUnset get() = cloudValsavelExport.get() == -1
    @JvmStatic
    val valsavelStatus: Int get() = cloudValsavelExport.get()

    /**
     * Returns the store keys, not the cloud setting ids. The first call builds the list.
     */
    fun getExportKeys() = exportKeys.value

    @JvmStatic
    private fun buildExportKeys() = listOf(
        CLOUD_LIP_COLOR_EXPORT,
        CLOUD_BLEMISH_EXPORT,
        CLOUD_EYEBAG_EXPORT,
        CLOUD_SHINE_EXPORT,
        DOUBLE_CHIN_EXPORT,
        CLOUD_ANIMATION_EXPORT,
        CLOUD_LIP_PLUMPER_EXPORT,
        CLOUD_WRINKLE_EXPORT,
        CLOUD_AGING_EXPORT,
        CLOUD_PORE_EXPORT,
        CLOUD_CONCEALER_EXPORT,
        CLOUD_TEETH_WHITEN_EXPORT,
        CLOUD_BODY_TUNER_EXPORT,
        CLOUD_SLIM_EXPORT,
        CLOUD_REMOVAL_EXPORT,
        CLOUD_EYELASH_EXPORT,
        CLOUD_SKINCARE_EXPORT,
        CLOUD_EYELINER_EXPORT,
        CLOUD_EYEBROW_EXPORT,
        CLOUD_HAIRCOLOR_EXPORT,
        CLOUD_TALLER_EXPORT,
        CLOUD_EXPRESSION_EXPORT,
        CLOUD_CLOTH_EXPORT,
        CLOUD_FABRIC_EXPORT,
        CLOUD_RETAKE_EXPORT,
        CLOUD_EXPANSION_EXPORT,
        CLOUD_PHOTO_REPAIR_EXPORT,
        CLOUD_AI_TEXT_TO_IMAGE_EXPORT,
        CLOUD_HAIRSTYLE_CUSTOM_EXPORT,
        CLOUD_VALSAVEL_EXPORT
    )

    /**
     * The first call creates the store through the lazy delegate. Later calls return the same
     * instance.
     */
    private fun getPreferences() = preferences.value

    @JvmStatic
    fun setCloudExport(response: GetCloudSettingsResponse) {
        // Each call creates a new scope that nothing in this object cancels, so two overlapping
        // calls run side by side and each writes whichever values it parses.
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            // If parsing one payload throws, the loop stops there. Later ids are not saved, the
            // reload on the next line is skipped, and the handler only logs the error.
            getLegacyExportKeys().forEach { updateExportPreference2(response, it) }
            // This is reached only after every save above has run, so the reload reads the values
            // just written. It launches its own coroutine instead of running inline.
            updateCloudExportStatus()
        }
    }

    /**
     * The first call builds the id list. Its entries must match the IAP_ constants, or
     * saveExportPayload falls through to its empty else branch.
     */
    private fun getLegacyExportKeys() = legacyExportKeys.value

    // Setting ids looked up in the cloud settings response
    private fun buildLegacyExportKeys() = listOf(
        "an_live_and_photo_lip_color_export",
        "an_photo_blemish_export",
        "an_photo_eyebag_removal_export",
        "an_photo_shine_removal_export",
        "ymk_and_double_chin_export",
        "ymk_an_animation_export",
        "ymk_an_photo_lip_plumper_export",
        "ymk_an_photo_wrinkle_removal_export",
        "ymk_an_aging_export",
        "ymk_andriod_pore_removal",
        "ymk_and_concealer_export",
        "ymk_and_teeth_whiten_export",
        "ymk_android_body_tuner_export",
        "ymk_and_object_removal_export",
        "ymk_and_eyelash_export",
        "ymk_and_skincare_export_time",
        "ymk_and_eyeliner_export",
        "ymk_and_eyebrow_export",
        "ymk_and_haircolor_export",
        "ymk_and_taller_export",
        "ymk_and_expression_export",
        "ymk_and_cloth_export",
        "ymk_and_fabric_export",
        "ymk_and_ai_retake_export",
        "ymk_and_expansion_export",
        "ymk_and_photo_repair_export",
        "ymk_and_ai_image_export",
        "ymk_and_hairstyle_custom_export",
        "ymk_and_valsavel_export"
    )

    /**
     * Can be called alone to load whatever is already stored, for example at startup. Each field
     * is set one by one, so a reader on another thread may briefly see some new values and some
     * old ones.
     */
    fun updateCloudExportStatus() {
        CoroutineScope(Dispatchers.IO + exceptionHandler).launch {
            // Logs before loading, using logExportStatus's own default of 0 for every key.
            CloudExportHelper.logExportStatus()
            // When the key is missing, the second argument is the value cached. For lip color that
            // default is 0, so isLipColorUnset turns false after this line.
            cloudLipColorExport.set(getPreferences().getInt(CLOUD_LIP_COLOR_EXPORT, 0))
            cloudBlemishExport.set(getPreferences().getInt(CLOUD_BLEMISH_EXPORT, 0))
            cloudEyebagExport.set(getPreferences().getInt(CLOUD_EYEBAG_EXPORT, 0))
            cloudShineExport.set(getPreferences().getInt(CLOUD_SHINE_EXPORT, 0))
            // The double chin key uses default 1 and caches into cloudDradeZoExport.
            cloudDradeZoExport.set(getPreferences().getInt(DOUBLE_CHIN_EXPORT, 1))
            cloudAnimationExport.set(getPreferences().getInt(CLOUD_ANIMATION_EXPORT, 0))
            cloudLipPlumperExport.set(getPreferences().getInt(CLOUD_LIP_PLUMPER_EXPORT, 1))
            cloudWrinkleExport.set(getPreferences().getInt(CLOUD_WRINKLE_EXPORT, 0))
            // Aging uses default 2. Skin care below does the same, while pore, concealer, lip
            // plumper and removal use 1.
            cloudAgingExport.set(getPreferences().getInt(CLOUD_AGING_EXPORT, 2))
            cloudPoreExport.set(getPreferences().getInt(CLOUD_PORE_EXPORT, 1))
            cloudConcealerExport.set(getPreferences().getInt(CLOUD_CONCEALER_EXPORT, 1))
            cloudTeethWhitenExport.set(getPreferences().getInt(CLOUD_TEETH_WHITEN_EXPORT, 0))
            cloudBodyTunerExport.set(getPreferences().getInt(CLOUD_BODY_TUNER_EXPORT, 0))
            cloudSlimExport.set(getPreferences().getInt(CLOUD_SLIM_EXPORT, 0))
            cloudRemovalExport.set(getPreferences().getInt(CLOUD_REMOVAL_EXPORT, 1))
            // A default of -1 keeps the value looking unset when nothing is stored. Eyeliner,
            // eyebrow and hair color below use the same default.
            cloudEyelashExport.set(getPreferences().getInt(CLOUD_EYELASH_EXPORT, -1))
            cloudSkinCareExport.set(getPreferences().getInt(CLOUD_SKINCARE_EXPORT, 2))
            cloudEyelinerExport.set(getPreferences().getInt(CLOUD_EYELINER_EXPORT, -1))
            cloudEyebrowExport.set(getPreferences().getInt(CLOUD_EYEBROW_EXPORT, -1))
            cloudHairColorExport.set(getPreferences().getInt(CLOUD_HAIRCOLOR_EXPORT, -1))
            cloudTallerExport.set(getPreferences().getInt(CLOUD_TALLER_EXPORT, 0))
            cloudExpressionExport.set(getPreferences().getInt(CLOUD_EXPRESSION_EXPORT, 0))
            cloudClothExport.set(getPreferences().getInt(CLOUD_CLOTH_EXPORT, 0))
            // The fabric value is cached here but has no getter among those shown in this object.
            cloudFabricExport.set(getPreferences().getInt(CLOUD_FABRIC_EXPORT, 0))
            cloudRetakeExport.set(getPreferences().getInt(CLOUD_RETAKE_EXPORT, 0))
            cloudExpansionExport.set(getPreferences().getInt(CLOUD_EXPANSION_EXPORT,0))
            cloudPhotoRepairExport.set(getPreferences().getInt(CLOUD_PHOTO_REPAIR_EXPORT,0))
            cloudAiTextToImageExport.set(getPreferences().getInt(CLOUD_AI_TEXT_TO_IMAGE_EXPORT,0))
            cloudHairstyleCustomExport.set(getPreferences().getInt(CLOUD_HAIRSTYLE_CUSTOM_EXPORT,0))
            cloudValsavelExport.set(getPreferences().getInt(CLOUD_VALSAVEL_EXPORT,0))
        }
    }

    /**
     * Every key is logged with default 0, even where the loader uses another default. For example,
     * an absent aging key logs as 0 but is cached as 2.
     */
    private fun logExportStatus() = getExportKeys().forEach {
        Log.info(TAG, "logCloudExportStatus(): $it = ${getPreferences().getInt(it, 0)}")
    }

    @WorkerThread
    private fun updateExportPreference2(response: GetCloudSettingsResponse, typeId: String) {
        // A null result list yields null here, and nothing is saved. When several entries share
        // the id, find takes the first one.
        val export = response.result?.find { it.id == typeId }
        // Entries with a payload that StringUtils.isEmpty reports empty are skipped, so they
        // neither overwrite nor clear the stored value.
        if (export != null && !StringUtils.isEmpty(export.payload)) {
            Log.debug(TAG, "updateExportPreference(): $typeId = ${export.payload}")
            // The id is passed as the type, so saveExportPayload chooses its branch by this same
            // string.
            saveExportPayload(typeId, export)
        }
    }

    @WorkerThread
    private fun saveExportPayload(type: String, export: GetCloudSettingsResponse.Result) {
        // Each branch compares type to an IAP_ constant, whose value equals the matching id in
        // buildLegacyExportKeys.
        when (type) {
            IAP_AN_LIVE_AND_PHOTO_LIP_COLOR -> {
                // JsonConverter turns the payload into the named payload class. Only the one
                // integer field read on the next line is kept.
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudLipExportPayload::class.java)
                // apply() commits this single key in its own edit, so keys written earlier in the
                // loop stay saved even if a later key fails.
                getPreferences().edit().putInt(CLOUD_LIP_COLOR_EXPORT, setting.lipColorExport).apply()
            }
            IAP_AN_PHOTO_BLEMISH_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudBlemishExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_BLEMISH_EXPORT, setting.blemishExport).apply()
            }
            IAP_AN_PHOTO_EYEBAG_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudEyebagExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_EYEBAG_EXPORT, setting.eyeBagExport).apply()
            }
            IAP_AN_PHOTO_SHINE_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudShineExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_SHINE_EXPORT, setting.shineExport).apply()
            }
            IAP_YMK_AND_DOUBLE_CHIN -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudDradeZoExportPayload::class.java)
                // The double chin id writes to DOUBLE_CHIN_EXPORT, which is later cached into
                // cloudDradeZoExport.
                getPreferences().edit().putInt(DOUBLE_CHIN_EXPORT, setting.dradeZoExport).apply()
            }
            IAP_YMK_AN_ANIMATION -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudAnimationExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_ANIMATION_EXPORT, setting.animationExport).apply()
            }
            IAP_YMK_AN_PHOTO_LIP_PLUMPER -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudLipPlumperExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_LIP_PLUMPER_EXPORT, setting.lipPlumperExport).apply()
            }
            IAP_YMK_AN_PHOTO_WRINKLE_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudWrinkleExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_WRINKLE_EXPORT, setting.wrinkleRemovalExport).apply()
            }
            IAP_YMK_AN_AGING -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudAgingExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_AGING_EXPORT, setting.agingExport).apply()
            }
            IAP_YMK_ANDROID_PORE_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudPoreExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_PORE_EXPORT, setting.poreExport).apply()
            }
            IAP_YMK_AND_CONCEALER -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudConcealerExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_CONCEALER_EXPORT, setting.concealerExport).apply()
            }
            IAP_YMK_AND_TEETH_WHITEN -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudTeethWhitenExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_TEETH_WHITEN_EXPORT, setting.teethWhitenExport).apply()
            }
            IAP_YMK_ANDROID_BODY_TUNER -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudBodyTunerExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_BODY_TUNER_EXPORT, setting.bodyTunerExport).apply()
            }
            IAP_YMK_AND_OBJECT_REMOVAL -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudRemovalExportPayload::class.java)
                // The object removal id saves under CLOUD_REMOVAL_EXPORT, which is cached into
                // cloudRemovalExport.
                getPreferences().edit().putInt(CLOUD_REMOVAL_EXPORT, setting.removalExport).apply()
            }
            IAP_YMK_AND_EYELASH -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudEyelashExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_EYELASH_EXPORT, setting.eyelashExport).apply()
            }
            IAP_YMK_AND_SKINCARE_TIME -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudSkinCareExportPayload::class.java)
                // The skin care id ends in "_time", but the value is stored under
                // CLOUD_SKINCARE_EXPORT like the others.
                getPreferences().edit().putInt(CLOUD_SKINCARE_EXPORT, setting.skincareExport).apply()
            }
            IAP_YMK_AND_EYELINER -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudEyelinerExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_EYELINER_EXPORT, setting.eyelinerExport).apply()
            }
            IAP_YMK_AND_EYEBROW -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudEyebrowExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_EYEBROW_EXPORT, setting.eyebrowExport).apply()
            }
            IAP_YMK_AND_HAIRCOLOR -> {
                // Hair color uses CloudPeltarelExportPayload and its field named export, unlike
                // the per-feature field names in the other branches.
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudPeltarelExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_HAIRCOLOR_EXPORT, setting.export).apply()
            }
            IAP_YMK_AND_TALLER -> {
                val setting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudTallerExportPayload::class.java)
                // Taller stores the payload's dailyExport field.
                getPreferences().edit().putInt(CLOUD_TALLER_EXPORT, setting.dailyExport).apply()
            }
            IAP_YMK_AND_EXPRESSION -> {
                // This branch and the next four ignore export.payload and take free_export from
                // CloudSettingUtils instead. The payload only has to be non-empty to reach them.
                val dailyExportQuota = CloudSettingUtils.getExpressionExport()
                getPreferences().edit().putInt(CLOUD_EXPRESSION_EXPORT, dailyExportQuota.free_export).apply()
            }
            IAP_YMK_AND_CLOTH -> {
                val dailyExportQuota = CloudSettingUtils.getAiClothExport()
                getPreferences().edit().putInt(CLOUD_CLOTH_EXPORT, dailyExportQuota.free_export).apply()
            }
            IAP_YMK_AND_FABRIC -> {
                val dailyExportQuota = CloudSettingUtils.getAiFabricExport()
                getPreferences().edit().putInt(CLOUD_FABRIC_EXPORT, dailyExportQuota.free_export).apply()
            }
            IAP_YMK_AND_AI_RETAKE -> {
                val dailyExportQuota = CloudSettingUtils.getAiRetakeExport()
                getPreferences().edit().putInt(CLOUD_RETAKE_EXPORT, dailyExportQuota.free_export).apply()
            }
            IAP_YMK_AND_EXPANSION -> {
                val dailyExportQuota = CloudSettingUtils.getAiExpansionExport()
                getPreferences().edit().putInt(CLOUD_EXPANSION_EXPORT, dailyExportQuota.free_export).apply()
            }
            IAP_YMK_AND_PHOTO_REPAIR -> {
                val photoRepairSetting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudPhotoRepairExportPayload::class.java)
                // Photo repair, AI image, custom hairstyle and valsavel parse the payload again,
                // each into its own payload class.
                getPreferences().edit().putInt(CLOUD_PHOTO_REPAIR_EXPORT, photoRepairSetting.photoRepairExport).apply()
            }
            IAP_YMK_AND_AI_IMAGE -> {
                val aiImageExport = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudAITextToImageExportPayload::class.java)
                // The AI image id saves under the text-to-image store key, which is then cached
                // into cloudAiTextToImageExport.
                getPreferences().edit().putInt(CLOUD_AI_TEXT_TO_IMAGE_EXPORT, aiImageExport.aiTextToImageExport).apply()
            }
            IAP_YMK_AND_HAIRSTYLE_CUSTOM -> {
                val hairstyleCustomSetting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudHairstyleCustomExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_HAIRSTYLE_CUSTOM_EXPORT, hairstyleCustomSetting.hairstyleCustomExport).apply()
            }
            IAP_YMK_AND_VALSAVEL -> {
                val valsavelSetting = JsonConverter.fromJson(export.payload, CloudExportStructure.CloudValsavelExportPayload::class.java)
                getPreferences().edit().putInt(CLOUD_VALSAVEL_EXPORT, valsavelSetting.valsavelExport).apply()
            }
            else -> {
            }
        }
    }

    /**
     * This tag appears on every log line this object writes.
     */
    private const val TAG = "CloudExportHelper"
    /**
     * These are the local store keys. Renaming one orphans any value already saved under the old
     * name, and the loader then falls back to its default.
     */
    private const val CLOUD_LIP_COLOR_EXPORT = "cloud_lip_color_export"
    private const val CLOUD_BLEMISH_EXPORT = "cloud_blemish_export"
    private const val CLOUD_EYEBAG_EXPORT = "cloud_eyebag_export"
    private const val CLOUD_SHINE_EXPORT = "cloud_shine_export"
    private const val DOUBLE_CHIN_EXPORT = "double_chin_export"
    private const val CLOUD_ANIMATION_EXPORT = "cloud_animation_export"
    private const val CLOUD_LIP_PLUMPER_EXPORT = "cloud_lip_plumper_export"
    private const val CLOUD_WRINKLE_EXPORT = "cloud_wrinkle_export"
    private const val CLOUD_AGING_EXPORT = "cloud_aging_export"
    private const val CLOUD_PORE_EXPORT = "cloud_pore_export"
    private const val CLOUD_CONCEALER_EXPORT = "cloud_concealer_export"
    private const val CLOUD_TEETH_WHITEN_EXPORT = "cloud_teeth_whiten_export"
    private const val CLOUD_BODY_TUNER_EXPORT = "cloud_body_tuner_export"
    private const val CLOUD_SLIM_EXPORT = "cloud_slim_export"
    private const val CLOUD_REMOVAL_EXPORT = "cloud_removal_export"
    private const val CLOUD_EYELASH_EXPORT = "cloud_eyelash_export"
    private const val CLOUD_SKINCARE_EXPORT = "cloud_skin_care_export"
    private const val CLOUD_EYELINER_EXPORT = "cloud_eyeliner_export"
    private const val CLOUD_EYEBROW_EXPORT = "cloud_eyebrow_export"
    private const val CLOUD_HAIRCOLOR_EXPORT = "cloud_hair_color_export"
    private const val CLOUD_TALLER_EXPORT = "cloud_taller_export"
    private const val CLOUD_EXPRESSION_EXPORT = "cloud_expression_export"
    private const val CLOUD_CLOTH_EXPORT = "cloud_cloth_export"
    private const val CLOUD_FABRIC_EXPORT = "cloud_fabric_export"
    private const val CLOUD_RETAKE_EXPORT = "cloud_retake_export"
    private const val CLOUD_EXPANSION_EXPORT = "cloud_expansion_export"
    private const val CLOUD_PHOTO_REPAIR_EXPORT = "cloud_photo_repair_export"
    private const val CLOUD_AI_TEXT_TO_IMAGE_EXPORT = "cloud_ai_text_to_image_export"
    private const val CLOUD_HAIRSTYLE_CUSTOM_EXPORT = "cloud_hairstyle_custom_export"
    private const val CLOUD_VALSAVEL_EXPORT = "cloud_valsavel_export"

    /**
     * These are the cloud setting ids matched in saveExportPayload. Each must equal the response
     * id exactly, including its spelling, or that feature is never saved.
     */
    private const val IAP_AN_LIVE_AND_PHOTO_LIP_COLOR = "an_live_and_photo_lip_color_export"
    private const val IAP_AN_PHOTO_BLEMISH_REMOVAL = "an_photo_blemish_export"
    private const val IAP_AN_PHOTO_EYEBAG_REMOVAL = "an_photo_eyebag_removal_export"
    private const val IAP_AN_PHOTO_SHINE_REMOVAL = "an_photo_shine_removal_export"
    private const val IAP_YMK_AND_DOUBLE_CHIN = "ymk_and_double_chin_export"
    private const val IAP_YMK_AN_ANIMATION = "ymk_an_animation_export"
    private const val IAP_YMK_AN_PHOTO_LIP_PLUMPER = "ymk_an_photo_lip_plumper_export"
    private const val IAP_YMK_AN_PHOTO_WRINKLE_REMOVAL = "ymk_an_photo_wrinkle_removal_export"
    private const val IAP_YMK_AN_AGING = "ymk_an_aging_export"
    private const val IAP_YMK_ANDROID_PORE_REMOVAL = "ymk_andriod_pore_removal"
    private const val IAP_YMK_AND_CONCEALER = "ymk_and_concealer_export"
    private const val IAP_YMK_AND_TEETH_WHITEN = "ymk_and_teeth_whiten_export"
    private const val IAP_YMK_ANDROID_BODY_TUNER = "ymk_android_body_tuner_export"
    private const val IAP_YMK_AND_OBJECT_REMOVAL = "ymk_and_object_removal_export"
    private const val IAP_YMK_AND_EYELASH = "ymk_and_eyelash_export"
    private const val IAP_YMK_AND_SKINCARE_TIME = "ymk_and_skincare_export_time"
    private const val IAP_YMK_AND_EYELINER = "ymk_and_eyeliner_export"
    private const val IAP_YMK_AND_EYEBROW = "ymk_and_eyebrow_export"
    private const val IAP_YMK_AND_HAIRCOLOR = "ymk_and_haircolor_export"
    private const val IAP_YMK_AND_TALLER = "ymk_and_taller_export"
    private const val IAP_YMK_AND_EXPRESSION = "ymk_and_expression_export"
    private const val IAP_YMK_AND_CLOTH = "ymk_and_cloth_export"
    private const val IAP_YMK_AND_FABRIC = "ymk_and_fabric_export"
    private const val IAP_YMK_AND_AI_RETAKE = "ymk_and_ai_retake_export"
    private const val IAP_YMK_AND_EXPANSION = "ymk_and_expansion_export"
    private const val IAP_YMK_AND_PHOTO_REPAIR = "ymk_and_photo_repair_export"
    private const val IAP_YMK_AND_AI_IMAGE = "ymk_and_ai_image_export"
    private const val IAP_YMK_AND_HAIRSTYLE_CUSTOM = "ymk_and_hairstyle_custom_export"
    private const val IAP_YMK_AND_VALSAVEL = "ymk_and_valsavel_export"
}
