/*
 * Caches a server-provided set of keyed JSON payloads in one named preference file and exposes
 * typed readers over them. fetchCloudSettings requests the listed keys in batches of 30 and merges
 * the partial answers into one response. It stores that response with the request time and
 * country, then runs an optional completion callback. Readers go through getPayload, which
 * reparses the whole stored response on each call and picks an entry by id, then parse that
 * payload into a model type; most readers turn failures into null or a default object.
 * shouldRequestSettings gates the fetch on a one-day age or a changed country, and an atomic flag
 * keeps a second fetch from starting while one runs.
 */
package com.torletro.youcammakeup.utility

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.preferences.PromoteSubscriptionPreferences
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.renvivel.cloudconfig.CreditDetailHistoryModel
import com.renvivel.credit.CreditHistoryProvider
import com.renvivel.model.Model
import com.pf.common.utility.Log
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.NamedPreferences
import com.pf.common.utility.StringUtils
import futures.FutureConverter
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic
import io.reactivex.Single as AsyncCall
import org.json.JSONObject

/**
 * Holds no cached objects in memory, so readers always see whatever was last saved to the
 * preference file; it also serves as the app's CreditHistoryProvider.
 */
object CloudSettingUtils : CreditHistoryProvider {
  private const val TAG = "CloudSettingUtils"
  private const val CLOUD_SETTINGS_RESPONSE = "CLOUD_SETTINGS_RESPONSE"
  private const val CLOUD_SETTINGS_REQUEST_COUNTRY = "CLOUD_SETTINGS_REQUEST_COUNTRY"
  private const val CLOUD_SETTINGS_REQUEST_LAST_TIME = "CLOUD_SETTINGS_REQUEST_LAST_TIME"

  /**
   * Kept under its own key and written only through saveAbPriceResponse, so a cloud settings fetch
   * never overwrites it.
   */
  private const val AB_PRICE_CLOUD_SETTING_RESPONSE = "AB_PRICE_CLOUD_SETTING_RESPONSE"
  /**
   * Only these ids are sent to the server, so getPayload for an id missing here finds nothing
   * after a fetch unless the server returns it anyway.
   */
  private val cloudSettingKeys = listOf(
    "an_ymk_promote_subscribe_duration",
    "ymk_an_ad_show_condition",
    "an_live_and_photo_lip_color_export",
    "an_photo_blemish_export",
    "an_photo_eyebag_removal_export",
    "an_photo_shine_removal_export",
    "ymk_and_double_chin_export",
    "ymk_andriod_pore_removal",
    "ymk_an_animation_export",
    "ymk_an_photo_lip_plumper_export",
    "ymk_an_photo_wrinkle_removal_export",
    "ymk_an_aging_export",
    "ymk_and_concealer_export",
    "ymk_and_teeth_whiten_export",
    "ymk_android_body_tuner_export",
    "ymk_and_object_removal_export",
    "and_ymk_promote_iap_popup",
    "and_ymk_launcher_flat_banner",
    "ymk_and_eyelash_export",
    "ymk_android_flat_banner_switch",
    "ymk_and_skincare_export_time",
    "ymk_and_screenshot_switch",
    "ymk_and_eyeliner_export",
    "ymk_and_eyebrow_export",
    "ymk_and_haircolor_export",
    "ymk_and_taller_export",
    "ymk_and_promote_subscribe_duration_launcher",
    "ymk_and_promote_subscribe_duration_photopicker",
    "ymk_android_bing_condition",
    "ymk_android_removal_condition",
    "ymk_and_expression_export",
    "ymk_and_ai_retake_export",
    "ymk_and_expansion_export",
    "ymk_and_photo_repair_export",
    "ymk_and_ai_image_export",
    "ymk_and_hairstyle_custom_export",
    "ymk_and_subscriber_credit_v2",
    "ymk_and_subscriber_credit_round_1_v2",
    "ymk_and_sign_in_free_credit",
    "ymk_android_image_to_video_2_solo_mode",
    "ymk_hairstyle_angle",
    "ymk_credit_history",
    "ymk_and_valsavel_export",
    "ymk_and_cloth_export",
    "ymk_and_fabric_export",
  )

  /**
   * A single slot: setting a new callback replaces the old one, and null turns notification off;
   * volatile because the subscriber may read it on a different thread from the one that set it.
   */
  @Volatile
  private var completionCallback: Runnable? = null
  /**
   * Taken with compareAndSet in fetchCloudSettings and cleared in both the success and the error
   * handler, so it is released however the fetch ends.
   */
  private val fetchInProgress = AtomicBoolean(false)

  /**
   * Every key used by this object is read from and written to this one preference file.
   */
  fun getCloudSettingPrefs(): SharedPreferences =
    NamedPreferences("YOUCAM_MAKEUP_CLOUD_SETTING")

  /**
   * Returns null when nothing was saved, when the saved text does not parse, or when parsing
   * throws.
   */
  fun getPriceAbTestingConfig(): GetCloudSettingsResponse.PriceAbTestingConfig? =
    runCatching {
      getAbPriceResponse()?.let { Model.parseModel(GetCloudSettingsResponse.PriceAbTestingConfig::class.java, it) }
    }.getOrNull()

  /**
   * Ids match ignoring case, and the first match wins if the response holds duplicates. Returns
   * null when nothing is cached, the response has no result list, or no id matches. It does not
   * catch parse errors itself, so callers wrap it.
   */
  fun getPayload(id: String): String? {
    val prefs = getCloudSettingPrefs().getString(CLOUD_SETTINGS_RESPONSE, "")
    return Model.parseModel(GetCloudSettingsResponse::class.java, prefs)
      ?.result?.firstOrNull { id.equals(it.id, ignoreCase = true) }?.payload
  }

  fun getSignInFreeCreditConfig(): GetCloudSettingsResponse.SignInFreeCreditConfig? =
    runCatching {
      getPayload("ymk_and_sign_in_free_credit")?.let {
        Model.parseModel(GetCloudSettingsResponse.SignInFreeCreditConfig::class.java, it)
      }
    }.getOrNull()

  /**
   * Logs a warning when the key is missing, but still returns null like the other readers.
   */
  fun getSubscriberCreditConfig(): GetCloudSettingsResponse.SubscriberCreditConfig? =
    runCatching {
      val payload = getPayload("ymk_and_subscriber_credit_v2")
      if (payload == null) {
        Log.warn(TAG, "getSubscriberCreditConfig: key 'ymk_and_subscriber_credit_v2' not found in cache")
      }
      payload?.let {
        Model.parseModel(GetCloudSettingsResponse.SubscriberCreditConfig::class.java, it)
      }
    }.getOrNull()

  fun getSubscriberCreditRound1Config(): GetCloudSettingsResponse.SubscriberCreditConfig? =
    runCatching {
      getPayload("ymk_and_subscriber_credit_round_1_v2")?.let {
        Model.parseModel(GetCloudSettingsResponse.SubscriberCreditConfig::class.java, it)
      }
    }.getOrNull()

  /**
   * Picks the text for the device locale in two passes, then falls back to def and finally to an
   * empty string; a null translation yields an empty string.
   */
  fun getLocalizedTranslation(translation: GetCloudSettingsResponse.Translation?): String {
    if (translation == null) return ""
    val locale = LocaleDefaults.getDefaultLocale()
    val lang = locale.language
    // Takes the part before the first underscore when there is one, so "zh_TW" gives "zh" and "en"
    // stays "en".
    val sourceLang = lang.split("_").let { if (it.size > 1) it[0] else lang }
    val country = locale.country
    // First pass matches whole tags that contain a region; any other language gives an empty
    // string, which sends control to the second pass.
    val text = when (lang) {
      "zh_TW" -> translation.cht ?: translation.def ?: ""
      "zh_CN" -> translation.chs ?: translation.def ?: ""
      "pt_BR", "pt_PT" -> translation.ptb ?: translation.def ?: ""
      else -> ""
    }
    if (!TextUtils.isEmpty(text)) return text
    // Second pass matches the base language, using the country for Chinese and Portuguese. For
    // example, language "zh" with country "TW" gives cht. Language "pt" with country "PT" gives
    // null here and so falls through to def.
    val localized = when (sourceLang) {
      "zh" -> when (country) {
        "CN" -> translation.chs
        else -> null
      }.let { it ?: translation.cht }
      "en" -> translation.enu
      "ja" -> translation.jpn
      "ko" -> translation.kor
      "ar" -> translation.ara
      "pt" -> when (country) {
        "BR" -> translation.ptb
        else -> null
      }
      "es" -> translation.esp
      "de" -> translation.deu
      "fr" -> translation.fra
      "ru" -> translation.rus
      "it" -> translation.ita
      "nl" -> translation.nld
      "tr" -> translation.tur
      "th" -> translation.tha
      "he", "iw" -> translation.heb
      "in" -> translation.idn // Indonesian
      "ms" -> translation.mys // Malay
      "fa" -> translation.fra // Persian; use French instead
      "fil" -> translation.fil
      "pl" -> translation.pol ?: translation.plk
      else -> null
    }
    return localized ?: translation.def ?: ""
  }

  fun getIapFlatBannerConfig(): GetCloudSettingsResponse.IapFlatBannerConfig? =
    try {
      getPayload("ymk_android_flat_banner_switch")?.let {
        Model.parseModel(GetCloudSettingsResponse.IapFlatBannerConfig::class.java, it)
      }
    } catch (e: Exception) {
      null
    }

  /**
   * Before the first successful fetch the stored value is the default empty string, so any
   * non-empty current country code counts as a change.
   */
  fun isCountryChanged(): Boolean =
    AccountManager.getCountryCode().let { nowCountry ->
      getCloudSettingPrefs().getString(CLOUD_SETTINGS_REQUEST_COUNTRY, "") != nowCountry
    }

  /**
   * True only when the parsed enable field equals the string "true"; a missing payload, a parse
   * failure or any other value gives false.
   */
  fun isBingSearchEnabled(): Boolean =
    try {
      StringUtils.isEqual(getPayload("ymk_android_bing_condition")?.let {
        Model.parseModel(GetCloudSettingsResponse.BingSearchConfig::class.java, it)
      }?.enable, "true")
    } catch (e: Exception) {
      false
    }

  /**
   * With no config or an unreadable one, protection stays on.
   */
  fun isScreenshotProtectEnabled(): Boolean =
    getScreenshotSwitchConfig()?.enable_protect ?: true

  // 86400000 ms is one day
  fun shouldRequestSettings(): Boolean =
    (StoreAppUtils.isRequestExpired(getCloudSettingPrefs().getLong(CLOUD_SETTINGS_REQUEST_LAST_TIME, 0L), 86400000L)
      || isCountryChanged())

  /**
   * Defaults to false when no A/B price config is stored or it fails to parse.
   */
  fun isPriceAbTestingEnabled(): Boolean =
    getPriceAbTestingConfig()?.enable ?: false

  fun getPromoteIapPopupConfig(): GetCloudSettingsResponse.PromoteIapPopupConfig? =
    try {
      getPayload("and_ymk_promote_iap_popup")?.let {
        Model.parseModel(GetCloudSettingsResponse.PromoteIapPopupConfig::class.java, it)
      }
    } catch (e: Exception) {
      null
    }

  fun getPromoteIapCreditBannerAllConfig(): GetCloudSettingsResponse.PromoteIapCreditBannerAllConfig? =
    try {
      getPayload("and_ymk_launcher_flat_banner")?.let {
        Model.parseModel(GetCloudSettingsResponse.PromoteIapCreditBannerAllConfig::class.java, it)
      }
    } catch (e: Exception) {
      null
    }

  fun getScreenshotSwitchConfig(): GetCloudSettingsResponse.ScreenshotSwitchConfig? =
    try {
      getPayload("ymk_and_screenshot_switch")?.let {
        Model.parseModel(GetCloudSettingsResponse.ScreenshotSwitchConfig::class.java, it)
      }
    } catch (e: Exception) {
      null
    }

  fun saveAbPriceResponse(json: String) {
    val editor = getCloudSettingPrefs().edit()
    editor.putString(AB_PRICE_CLOUD_SETTING_RESPONSE, json)
    editor.apply()
  }

  /**
   * Replaces the whole cached response, so a key the latest fetch did not return is no longer
   * readable.
   */
  fun saveCloudSettingsResponse(json: String) {
    val editor = getCloudSettingPrefs().edit()
    editor.putString(CLOUD_SETTINGS_RESPONSE, json)
    editor.apply()
  }

  fun setCompletionCallback(callback: Runnable?) {
    completionCallback = callback
  }

  /**
   * Records the country used for the latest successful fetch; isCountryChanged compares against
   * it.
   */
  private fun saveRequestCountry() {
    AccountManager.getCountryCode().let { country ->
      val editor = getCloudSettingPrefs().edit()
      editor.putString(CLOUD_SETTINGS_REQUEST_COUNTRY, country)
      editor.apply()
    }
  }

  fun saveRequestTime(time: Long) {
    val editor = getCloudSettingPrefs().edit()
    editor.putLong(CLOUD_SETTINGS_REQUEST_LAST_TIME, time)
    editor.apply()
  }

  /**
   * Stores 0, the same value the request time reads as when nothing was ever saved.
   */
  fun resetRequestTime() = saveRequestTime(0)

  /**
   * Returns an empty string, not null, when nothing has been saved.
   */
  fun getAbPriceResponse(): String? =
    getCloudSettingPrefs().getString(AB_PRICE_CLOUD_SETTING_RESPONSE, "")

  /**
   * Never returns null: a missing payload, an unparsable one or an exception all give a
   * default-constructed condition.
   */
  fun getAdShowCondition(): GetCloudSettingsResponse.AdShowCondition =
    try {
      getPayload("ymk_an_ad_show_condition")?.let {
        Model.parseModel(GetCloudSettingsResponse.AdShowCondition::class.java, it)
      } ?: GetCloudSettingsResponse.AdShowCondition()
    } catch (e: Exception) {
      GetCloudSettingsResponse.AdShowCondition()
    }

  @SuppressLint("CheckResult")
  fun fetchCloudSettings() {
    // Runs on every call, even when the fetch below is skipped.
    CloudExportHelper.updateCloudExportStatus()
    val needRequest = shouldRequestSettings()
    // The || short-circuits, so the flag is only taken when a request is actually due; a call made
    // while a fetch is running logs and returns without queuing anything.
    if (!needRequest || !fetchInProgress.compareAndSet(false, true)) {
      Log.debug(TAG, "getCloudSettings: skip (needRequest=$needRequest isProcessing=${fetchInProgress.get()})")
      return
    }
    Log.debug(TAG, "getCloudSettings: start fetch")
    // One pending call per batch; the batches run together and their results are combined below.
    val licences = mutableListOf<AsyncCall<*>>()
    var i = 0
    // Keys are requested in batches of at most 30. With the 45 keys listed, this loop runs once
    // for indices 0 to 30, and the remainder step below adds one call for indices 30 to 45.
    while (i < cloudSettingKeys.size / 30) {
      val startIndex = i * 30
      val endIndex = startIndex + 30
      licences.add(Factory.getCloudSettings(cloudSettingKeys.subList(startIndex, endIndex)))
      i++
    }
    // Picks up where the loop stopped. When the key count is an exact multiple of 30, for example
    // 60 keys, the loop makes two calls and no remainder call is added.
    var startIndex = i * 30
    if (cloudSettingKeys.size - startIndex > 0) {
      licences.add(Factory.getCloudSettings(cloudSettingKeys.subList(startIndex, cloudSettingKeys.size)))
    }
    FutureConverter.zipAll(licences)
      // merge the partial responses into one GetCloudSettingsResponse
      .map { values ->
        val response = GetCloudSettingsResponse()
        // Builds a fresh response so that results from earlier fetches are not carried over into
        // the merged list.
        response.status = "OK"
        response.result = ArrayList()
        for (value: Any? in values) {
          // Each combined value is expected to be a GetCloudSettingsResponse; a value of another
          // type throws inside map and reaches the error handler.
          var licenseInfo = value as GetCloudSettingsResponse
          // A batch with no result list adds nothing instead of failing the merge.
          if (licenseInfo.result != null) {
            response.result!!.addAll(licenseInfo.result!!)
          }
        }

        // The response is stored before the time and country, and all three are saved only on
        // success, so a failed fetch leaves shouldRequestSettings true for the next attempt.
        saveCloudSettingsResponse(response.toString())
        saveRequestTime(System.currentTimeMillis())
        saveRequestCountry()
        // Hands the merged response to CloudExportHelper after it has been saved.
        CloudExportHelper.setCloudExport(response)
        response
      }
      // clear the in-progress flag and notify the completion callback
      .subscribe({ response: GetCloudSettingsResponse? ->
        fetchInProgress.set(false)
        // The callback runs only after the flag is cleared, so it may start a new fetch, which
        // runs only if a request is due again.
        Log.debug(TAG, "getCloudSettings: fetch complete, notifying callback")
        // A throwing callback is logged here rather than escaping the subscriber.
        try {
          completionCallback?.run()
        } catch (t: Exception) {
          Log.warnWithThrowable(TAG, "getCloudSettings: callback error", t)
        }
      }, { e: Throwable ->
        fetchInProgress.set(false)
        // On failure nothing is saved and the completion callback is not run.
        Log.warnWithThrowable(TAG, "getCloudSettings: fetch failed", e)
      })
  }


  /**
   * Returns null when the credit history payload is missing or cannot be parsed.
   */
  override fun getCreditDetailHistory(): CreditDetailHistoryModel? =
    runCatching {
      getPayload("ymk_credit_history")?.let {
        Model.parseModel(CreditDetailHistoryModel::class.java, it)
      }
    }.getOrNull()

  /**
   * Copies the top-level fields of the JSON object into a map without converting their values. For
   * example, {"a":1,"b":{"c":2}} gives a to 1 and b to a JSONObject. An empty or missing payload,
   * or invalid JSON, gives an empty map.
   */
  fun getHairstyleAngleMap(): Map<String, Any> = runCatching {
    getPayload("ymk_hairstyle_angle")?.takeIf { it.isNotEmpty() }?.let { jsonStr ->
      val json = JSONObject(jsonStr)
      val map = mutableMapOf<String, Any>()
      val keys = json.keys()
      while (keys.hasNext()) {
        val key = keys.next()
        map[key] = json.get(key) as Any
      }
      map
    }
  }.getOrNull() ?: emptyMap()

  /**
   * False unless the parsed mode is true; a missing payload or a parse failure also gives false.
   */
  fun isImageToVideoSoloMode(): Boolean = runCatching {
    getPayload("ymk_android_image_to_video_2_solo_mode")?.let {
      Model.parseModel(GetCloudSettingsResponse.ImageToVideoSoloMode::class.java, it)?.mode
    }
  }.getOrNull() ?: false

  /**
   * Logs the parsed fields when a setting is found; returns null if the payload is missing or
   * parsing fails.
   */
  fun getLauncherPromoteSetting(): GetCloudSettingsResponse.LauncherPromoteSetting? =
    runCatching {
      val setting = getPayload("ymk_and_promote_subscribe_duration_launcher")?.let {
        Model.parseModel(GetCloudSettingsResponse.LauncherPromoteSetting::class.java, it)
      }
      if (setting != null) {
        Log.debug(
          TAG, "getLauncherPromoteSetting: enable_launcher_impression_count = " +
            setting.enable_launcher_impression_count + ", iap_showing_limit_count = "
            + setting.iap_showing_limit_count + ", iap_showing_order = " + setting.iap_showing_order + ", interstitial_showing_order = " + setting.interstitial_showing_order + ", "
        )
      }
      setting
    }.getOrNull()

  /**
   * Reads the photo picker key into the same model type as the launcher setting.
   */
  fun getPickerPromoteSetting(): GetCloudSettingsResponse.LauncherPromoteSetting? =
    runCatching {
      val setting = getPayload("ymk_and_promote_subscribe_duration_photopicker")?.let {
        Model.parseModel(GetCloudSettingsResponse.LauncherPromoteSetting::class.java, it)
      }
      if (setting != null) {
        Log.debug(
          TAG, "getPickerPromoteSetting: enable_launcher_impression_count = " +
            setting.enable_launcher_impression_count + ", iap_showing_limit_count = "
            + setting.iap_showing_limit_count + ", iap_showing_order = " + setting.iap_showing_order + ", interstitial_showing_order = " + setting.interstitial_showing_order + ", "
        )
      }
      setting
    }.getOrNull()


  /**
   * Depends on the photo picker check time in PromoteSubscriptionPreferences, not on the cloud
   * settings request time. Due when no time was ever stored, when the stored time is zero or
   * negative, or when it is more than a day old.
   */
  @JvmStatic
  val isRefreshDue: Boolean
    get() {
      val timeStamp = PromoteSubscriptionPreferences.getLastPhotoPickerCheckTime()
      return timeStamp <= 0 || StoreAppUtils.isRequestExpired(
        timeStamp,
        86400000L
      )
    }

  /**
   * if no response return 1
   */
  @JvmStatic
  fun getObjectRemovalDailyExport(): Int =
    (try {
      // A payload that parses but has no daily_export, or any exception, also falls back to 1.
      getPayload("ymk_and_object_removal_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ObjectRemoval::class.java, it)?.daily_export
      }
    } catch (e: Exception) {
      null
    }) ?: 1

  /**
   * Logs the parsed value, which may be null, then returns a default-constructed condition in
   * place of null or a failure.
   */
  @JvmStatic
  fun getRemovalCondition(): GetCloudSettingsResponse.RemovalCondition =
    runCatching {
      getPayload("ymk_android_removal_condition")?.let {
        Model.parseModel(GetCloudSettingsResponse.RemovalCondition::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getRemovalCondition: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.RemovalCondition()

  /**
   * Reads the cloth key into the ExpressionExport model; the readers below reuse the same model
   * and fallback for their own keys.
   */
  @JvmStatic
  fun getAiClothExport(): GetCloudSettingsResponse.ExpressionExport =
    runCatching {
      getPayload("ymk_and_cloth_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ExpressionExport::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getAiClothExport: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.ExpressionExport()

  @JvmStatic
  fun getExpressionExport(): GetCloudSettingsResponse.ExpressionExport =
    runCatching {
      getPayload("ymk_and_expression_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ExpressionExport::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getExpressionExport: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.ExpressionExport()

  @JvmStatic
  fun getAiRetakeExport(): GetCloudSettingsResponse.ExpressionExport =
    runCatching {
      getPayload("ymk_and_ai_retake_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ExpressionExport::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getAiRetakeExport: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.ExpressionExport()

  @JvmStatic
  fun getAiExpansionExport(): GetCloudSettingsResponse.ExpressionExport =
    runCatching {
      getPayload("ymk_and_expansion_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ExpressionExport::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getAiExpansionExport: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.ExpressionExport()

  /**
   * Like the readers above, this never returns null and falls back to a default ExpressionExport.
   */
  @JvmStatic
  fun getAiFabricExport(): GetCloudSettingsResponse.ExpressionExport =
    runCatching {
      getPayload("ymk_and_fabric_export")?.let {
        Model.parseModel(GetCloudSettingsResponse.ExpressionExport::class.java, it)
      }
    }.onSuccess {
      Log.debug(TAG, "getAiFabricExport: $it")
    }.getOrNull() ?: GetCloudSettingsResponse.ExpressionExport()
}
