/*
 * Fetches cloud settings through Factory.getJsonObjectResult and turns each "result" object into
 * maps or models for callers. Most fetchers swallow errors with onErrorReturn and emit neutral
 * defaults, such as zero limits, an empty map or a blank HairstyleCustomSetting. The two
 * credit-rule fetchers are the exception: they share fetchConsumeResult, which turns a failed
 * request into Result.failure. Their getOrThrow then re-raises that failure, so their Single
 * errors instead.
 */
package com.torletro.youcammakeup.utility

import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Payload.ConsumeCreditRuleConfig
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.Payload.HairstyleCustomSetting
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.renvivel.model.Model
import com.pf.common.utility.Log
import app.network.response.JsonObjectWrapper
import io.reactivex.Single
import org.json.JSONException
import org.json.JSONObject
import com.torletro.youcammakeup.utility.networkcache.JsonConverter

object ConsumeCreditHelper {

  private const val TAG = "ConsumeCreditHelper"

  /**
   * isExport picks the export_dailylimit or ai_dailylimit endpoint. The map always has free, plus
   * and pro keys, and a missing key reads as 0.
   */
  fun fetchFeatureDailyLimit(
    featureKey: String,
    isExport: Boolean = true
  ): Single<Map<String, Int>> =
    Factory.getJsonObjectResult(if (isExport) "export_dailylimit" else "ai_dailylimit", "2.0")
      .map { payload ->
        val featureDailyLimitPayload = payload.getChildObject("result")
        Log.debug(TAG, "getFeatureDailyLimit featureKey: $featureKey, payload: $featureDailyLimitPayload")
        // A feature absent from the payload gets all-zero limits rather than an error.
        val featureObj =
          featureDailyLimitPayload.optJSONArray(featureKey) ?: return@map mapOf("free" to 0, "plus" to 0, "pro" to 0)
        Log.debug(TAG, "getFeatureDailyLimit featureArr: $featureObj")

        val currentCountry = AccountManager.getCountryCode()
        Log.debug(TAG, "getFeatureDailyLimit currentCountry: $currentCountry")
        val length = featureObj.length()
        var countryObj: JSONObject? = null
        var defaultObj: JSONObject? = null
        var finalObj: JSONObject?
        for (i in 0 until length) {
          val obj = featureObj.getJSONObject(i)
          val country = obj.optString("country")
          if ("def".equals(country, ignoreCase = true)) {
            defaultObj = obj
          } else if (currentCountry.equals(country, ignoreCase = true)) {
            countryObj = obj
          }
        }
        // A country-specific entry beats "def". With neither present, all limits are 0.
        finalObj = countryObj ?: defaultObj
        Log.debug(TAG, "getFeatureDailyLimit countryLimit: $countryObj, defaultLimit: $defaultObj, finalLimit: $finalObj")

        return@map if (finalObj != null) {
          mapOf(
            "free" to finalObj.optInt("free"),
            "plus" to finalObj.optInt("plus"),
            "pro" to finalObj.optInt("pro")
          )
        } else {
          mapOf("free" to 0, "plus" to 0, "pro" to 0)
        }
      }
      .onErrorReturn { error ->
        Log.e("getFeatureDailyLimit error:", error)
        mapOf("free" to 0, "plus" to 0, "pro" to 0)
      }


  fun fetchHairstyleCustomSetting(): Single<HairstyleCustomSetting> =
    Factory.getJsonObjectResult("ymk_hairstyle_custom_setting", "1.0")
      .map {
        val db = it.getChildObject("result")
        return@map Model.parse(HairstyleCustomSetting::class.java, db)
      }
      .onErrorReturn { error ->
        Log.e("getHairStyleCustomSetting error:", error)
        HairstyleCustomSetting()
      }

  /**
   * Failures become Result.failure instead of a Single error, so the caller decides whether to
   * rethrow.
   */
  fun fetchConsumeResult(): Single<Result<JsonObjectWrapper>> {
    return Factory.getJsonObjectResult("credit_consume", "1.0")
      .map { it: JsonObjectWrapper -> Result.success(it) }
      .onErrorReturn { error: Throwable ->
        Log.e("loadConsumeCreditRule error:", error)
        Result.failure(error)
      }
  }

  /**
   * Reads the same export_dailylimit 2.0 endpoint as fetchFeatureDailyLimit but returns the whole
   * result object untyped.
   */
  fun fetchCloudControlledFunctions(): Single<Map<String, Any?>> =
    Factory.getJsonObjectResult("export_dailylimit", "2.0")
      .map { payload: JsonObjectWrapper ->
        @Suppress("UNCHECKED_CAST")
        JsonConverter.GsonHelper.fromJson(payload.getChildObject("result").toString(), MutableMap::class.java) as Map<String, Any?>
      }
      .onErrorReturn { error: Throwable ->
        Log.e("getCloudControlledFunctions error:", error)
        emptyMap()
      }

  /**
   * target must be a key under "result". getJSONObject throws JSONException when it is missing,
   * and that exception is logged and rethrown, so the Single errors. Only the first rule entry
   * supplies procUnit and token.
   */
  fun fetchConsumeCreditRule(target: String): Single<Map<String, Any?>> =
    fetchConsumeResult()
      .map { it: Result<JsonObjectWrapper> ->
        try {
          val payload = it.getOrThrow()
          val rootObj = payload.getChildObject("result")
          val rule: ConsumeCreditRuleConfig = Model.parse(ConsumeCreditRuleConfig::class.java, rootObj.getJSONObject(target))
          mapOf("action" to rule.action, "procUnit" to rule.rule?.firstOrNull()?.procUnit, "token" to rule.rule?.firstOrNull()?.token)
        } catch (e: JSONException) {
          Log.errorWithThrowable(TAG, "Failed to parse response for getConsumeCreditRule", e)
          throw e
        }
      }

  fun fetchConsumeCreditRuleByAction(target: String): Single<Map<String, Any?>> =
    fetchConsumeResult()
      .map { it: Result<JsonObjectWrapper> ->
        try {
          // getOrThrow re-raises the request error from fetchConsumeResult, which skips the
          // JSONException catch unless it is one.
          val payload = it.getOrThrow()
          val rootObj = payload.getChildObject("result")
          val keys = rootObj.keys()
          // Returns the first entry, in key iteration order, whose action equals target. Every
          // value under "result" must be an object, or getJSONObject throws.
          while (keys.hasNext()) {
            val obj = rootObj.getJSONObject(keys.next())
            if (obj.optString("action") == target) {
              val rule: ConsumeCreditRuleConfig = Model.parse(ConsumeCreditRuleConfig::class.java, obj)
              return@map mapOf("action" to rule.action, "procUnit" to rule.rule?.firstOrNull()?.procUnit, "token" to rule.rule?.firstOrNull()?.token)
            }
          }
          Log.error(TAG, "Cannot find credit rule for action: $target")
          throw RuntimeException("Cannot find credit rule for action: $target")
        } catch (e: JSONException) {
          Log.errorWithThrowable(TAG, "Failed to parse response for getConsumeCreditRule", e)
          throw e
        }
      }
}
