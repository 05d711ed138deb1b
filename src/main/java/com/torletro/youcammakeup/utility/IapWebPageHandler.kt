/*
 * Answers the Flutter in-app-purchase web page's request for its start-up parameters.
 * getWebPageParam gathers URL config, the device ID, build flags, A/B-test values, cached server
 * domains and credit info into one WebPageParam. The helper methods turn domain and credit data
 * into loosely typed maps that can cross the Pigeon channel. The purchase, restore, state and
 * consumable callbacks do nothing here.
 */
package com.torletro.youcammakeup.utility

import app.context.PfCommon
import com.torletro.youcammakeup.flutter.PigeonIapWebPage
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youperfect.utility.CommonUtils
import device.DeviceIdProvider

class IapWebPageHandler() : PigeonIapWebPage.IapWebPageCallbackApi {

    override fun getWebPageParam(): PigeonIapWebPage.WebPageParam {
        val config = YMKNetworkAPI.getUrlConfig()
        val deviceId = DeviceIdProvider.getID(PfCommon.getContext())
        // Every value is read fresh on each call, so changes to the cached domains, credits or
        // A/B-test values appear the next time the page asks.
        val param = PigeonIapWebPage.WebPageParam.Builder()
                .setApp(getProductCode())
                .setApiUrl(config.apiUrl)
                .setProduct("YouCam Makeup")
                .setAppVersion(Value.getAppVersion())
                .setVersionType("for Android")
                .setSubscribeUrl(config.subscribeUrl)
                .setConsumableUrl(config.consumableUrl)
                .setTosUrl(config.tosUrl)
                .setPrivacyUrl(config.privacyUrl)
                .setUmaId(deviceId)
                .setIsBeta(CommonUtils.isBetaBuild())
                .setSubscriptionVersion("3.1")
                .setAiAvatarVersion("1.0")
                .setInitializedResponseParam(getDomainParameters())
                .setSupportFunc(IAPWebStoreHelper.getSupportFunctions())
                .setSupportFuncWithCloudControl(listOf())
                .setBuildInColor(AbTestManager.getDeviceModelName())
                .setSupportFuncWithCloudControl(mutableListOf())
                .setGetAppReviewing(VersionUtils.shouldShowUpdate())
                .setFullWebview(false)
                .setExtraInfo(AbTestManager.getPriceCaseId())
                .setCreditInfo(getCreditParams())
                .build()
        return param
    }

    override fun getIapInfoParam(parameters: MutableMap<Any?, Any?>, result: PigeonIapWebPage.Reply<PigeonIapWebPage.IapInfoResult>) {
    }

    override fun getIapRestoreParam(result: PigeonIapWebPage.Reply<PigeonIapWebPage.RestoreResult>) {
    }

    override fun getIapPurchaseParam(parameters: MutableMap<Any?, Any?>, result: PigeonIapWebPage.Reply<PigeonIapWebPage.PurchaseResult>) {
    }

    override fun getIapStateParam(result: PigeonIapWebPage.Reply<PigeonIapWebPage.IapStateResult>) {
    }

    override fun getIapConsumableInfoParam(parameters: MutableMap<Any?, Any?>, result: PigeonIapWebPage.Reply<PigeonIapWebPage.ConsumableInfoResult>) {
    }

    override fun getIapConsumablePurchaseParam(
        parameters: MutableMap<Any?, Any?>,
        result: PigeonIapWebPage.Reply<PigeonIapWebPage.ConsumablePurchaseResult>
    ) {
    }

    /**
     * Beta builds report a different app code from release builds.
     */
    fun getProductCode() = if (CommonUtils.isBetaBuild()) "ymk_en" else "ymk"

    /**
     * Each cached domain field that is missing becomes an empty string, and sendFeedback becomes
     * false. If no domain has been cached yet, all of them fall back to these defaults.
     */
    fun getDomainParameters(): Map<Any?, Any?> {
        val domainData = YMKInitDomainHandler.getCachedDomain()
        val adDomain = domainData?.adDomain ?: ""
        val adTestbedDomain = domainData?.adTestbedDomain ?: ""
        val feedbackdomain = domainData?.feedbackDomain ?: ""
        val feedbacktestbeddomain = domainData?.feedbackTestbedDomain ?: ""
        val productiondomain = domainData?.productionDomain ?: ""
        val testbeddomain = domainData?.testbedDomain ?: ""
        val sendFeedback = domainData?.sendFeedback ?: false
        val amazonCDNDomain = domainData?.amazonCdnDomain ?: ""
        // adHours goes through a nullable toString, so a missing cache sends the text "null"
        // rather than an empty value.
        return mapOf("adDomain" to adDomain, "adTestbedDomain" to adTestbedDomain, "feedbackdomain" to feedbackdomain,
                "feedbacktestbeddomain" to feedbacktestbeddomain, "productiondomain" to productiondomain, "testbeddomain" to testbeddomain,
                "sendFeedback" to sendFeedback, "amazonCDNDomain" to amazonCDNDomain, "adHours" to (domainData?.adHours.toString()))
    }

    /**
     * Produces the user's credit count and a list with one map per renewal plan.
     */
    fun getCreditParams(): Map<Any?, Any?> {
        val subResponse = IAPWebStoreHelper.getCreditInfo()
        return mapOf(
            "user_credits" to subResponse.user_credits,
            "renew_config" to (subResponse.renew_config ?: emptyList()).map {
                toRenewConfigMap(it)
            }
        )
    }

    /**
     * Only fields that are not null get a key, so the page sees a missing key rather than a null
     * value.
     */
    fun toRenewConfigMap(renew: IAPStruct.RenewConfig): Map<Any, Any> {
        val map = mutableMapOf<Any, Any>()
        renew.planType?.let {
            map.put("planType", it)
        }
        renew.frequency?.let {
            map.put("frequency", it)
        }
        renew.amount?.let {
            // Amounts are sent as Int values produced by toInt().
            map.put("amount", it.toInt())
        }
        renew.monthly_amount?.let {
            map.put("monthly_amount", it.toInt())
        }
        renew.yearly_amount?.let {
            map.put("yearly_amount", it.toInt())
        }
        renew.discount?.let {
            map.put("discount", it.toInt())
        }
        return map
    }
}
