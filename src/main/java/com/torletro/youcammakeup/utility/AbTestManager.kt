/*
 * Keeps the A/B groups for the price, result page and credit page experiments and a launcher text
 * experiment, stored in LauncherPrefs. requestAbConfig fetches the price experiment config from
 * cloud settings and saves it, then fetchAbTestGroups asks the server for each case's group,
 * writes the groups to the store, sends analytics events and calls the single listener. Readers go
 * through getCached*Group, which prefer a forced group in the store over the server result and
 * keep the answer in memory. Each group becomes a key of the form caseId_suffix, and abTestParams
 * joins these keys with ^.
 */
package com.torletro.youcammakeup.utility

import android.annotation.SuppressLint
import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.Fragment
import app.context.PfCommon
import app.launcher5.LauncherPrefs
import app.preferences.AppSettings
import com.torletro.youcammakeup.activity.LauncherFragment2
import com.torletro.youcammakeup.clflurry.YMKGroupInfoEvent
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkManager
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetCloudSettingsResponse
import com.torletro.youcammakeup.regrouping.MakeupMenuBottomToolbarRegrouping
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.StringUtils
import com.pf.ymk.model.ResourceSuffix
import w.dialogs.AlertDialog
import java.util.HashMap
import java.util.Locale

/**
 * AB testing manager for Price / Result page / creditPage / Launcher Text.
 *
 * Case id:
 *  - Price: case_id of the cloud price AB testing config
 *  - ResultPage: ymk_result_page_AB_2026_android
 *  - CreditPage: ymk_creditpage_layout_ab_202601
 */
@SuppressLint("CheckResult")
object AbTestManager {

    /**
     * Created on first access to store, so no prefs are read until a group, flag or counter is
     * first used.
     */
    @JvmStatic
    val storeHolder = lazy { createStore() }
    /**
     * A constant "B", so isGroupB is always true and lobbyGroupKey always takes its _b branch.
     */
    @JvmStatic
    val fallbackGroup: String
        get() = "B"

    // Price
    private var cachedPriceGroup: String? = null
    // Result page
    private var cachedResultPageGroup: String? = null
    // CreditPage
    private var cachedCreditPageGroup: String? = null

    // Launcher Text
    val featureGroupHolder = lazy { computeFeatureGroup() }
    /**
     * Maps the launcher text group to its text string key; both lazies are computed once per
     * process, so later store changes do not affect them.
     */
    val textStringHolder = lazy { computeTextStringGroup() }

    /**
     * A single slot: setListener replaces any earlier callback, and only the success path of
     * fetchAbTestGroups invokes it.
     */
    private var listener: Callback? = null
    /**
     * Held in memory only, so it starts false in each new process.
     */
    private var launcherShown = false

    /**
     * Returns the launcher text group (A, B or the stored result), not the string key held by
     * textStringHolder.
     */
    @JvmStatic
    val textStringGroup: String get() = featureGroupHolder.value
    @JvmStatic
    val store: LauncherPrefs get() = storeHolder.value

    @JvmStatic
    val isEnabled: Boolean
        get() = true

    @JvmStatic
    val isLauncherShown: Boolean
        get() {
            return launcherShown
        }

    @JvmStatic
    val launcherFragmentClass: Class<out Fragment>
        get() {
            return LauncherFragment2::class.java
        }

    @JvmStatic
    val isGroupB: Boolean
        get() {
            return fallbackGroup == "B"
        }

    @JvmStatic
    val lobbyGroupKey: String
        get() {
            return when (fallbackGroup) {
                "A" -> "20241227_YMK_android_lobby_AB_a"
                "B" -> "20241227_YMK_android_lobby_AB_b"
                else -> "20241227_YMK_android_lobby_AB_o"
            }
        }

    /**
     * Any group other than A or B, including an empty stored result, maps to the _o key.
     */
    val resultPageGroupKey: String
        get() {
            return when (getCachedResultPageGroup()) {
                "A" -> groupKey(RESULT_PAGE_AB_CASE_ID, "a")
                "B" -> groupKey(RESULT_PAGE_AB_CASE_ID, "b")
                else -> groupKey(RESULT_PAGE_AB_CASE_ID, "o")
            }
        }
    /** list 拼接, use 「^」 join */
    val abTestParams: String
        get() {
            // Example: with price case "p1" enabled and cached group "A", and no other groups
            // stored, this gives "p1_a^<credit id>_o^<result id>_o".
            val parts = mutableListOf<String>()
            val priceConfig = CloudSettingUtils.getPriceAbTestingConfig()
            if (priceConfig != null && priceConfig.enable && !TextUtils.isEmpty(priceConfig.case_id)) {
                // The price part is added only when the config is enabled and has a case id, and
                // it uses the same test as getPriceCaseId and fetchAbTestGroups.
                parts.add("${priceConfig.case_id ?: ""}_${getCachedPriceGroup()?.lowercase(Locale.ROOT)}")
            }
            // The credit page and result page keys are always present, so the string is never
            // empty.
            parts.add(creditPageGroupKey)
            parts.add(resultPageGroupKey)
            return TextUtils.join("^", parts)
        }

    /** abTestParams under the name the events and the promotion page use. */
    @JvmStatic
    fun buildAbTestParams(): String = abTestParams

    val creditPageGroupKey: String
        get() {
            return when (getCachedCreditPageGroup()) {
                "A" -> groupKey(CREDIT_PAGE_AB_CASE_ID, "a")
                "B" -> groupKey(CREDIT_PAGE_AB_CASE_ID, "b")
                else -> groupKey(CREDIT_PAGE_AB_CASE_ID, "o")
            }
        }

    /**
     * Common methods
     */

    @JvmStatic
    fun setLauncherShown(shown: Boolean) {
        launcherShown = shown
    }

    fun setLastShowTime(t: Long) {
        store.promoteIapDialogLastShowTime = t
    }

    fun setViewLauncherTimes(count: Int) {
        store.viewLauncherTimes = count
    }

    private fun groupKey(caseId: String, suffix: String): String = "${caseId}_$suffix"

    private fun createStore(): LauncherPrefs {
        return LauncherPrefs.obtain(PfCommon.getApplicationContext())
    }

    /** Forced Credit Page AB group if set, else the stored result */
    private fun computeCreditPageGroup(): String {
        // 0 means not forced, 1 forces "A" and any other value forces "B"; for example, 2 gives
        // "B" without reading creditIapLayoutABResult.
        store.forceCreditIapLayoutABGroup.let { forcedGroup ->
            if (forcedGroup != 0) return when (forcedGroup) {
                1 -> "A"
                else -> "B"
            }
        }
        return store.creditIapLayoutABResult
    }

    /** Forced Price AB group if set, else the stored result */
    private fun computePriceGroup(): String {
        store.forcePriceABGroup.let { forcedGroup ->
            if (forcedGroup != 0) return when (forcedGroup) {
                1 -> "A"
                else -> "B"
            }
        }
        return store.priceABResult
    }

    /** Forced Result Page AB group if set, else the stored result */
    private fun computeResultPageGroup(): String {
        store.forceResultPageABGroup.let { forcedGroup ->
            if (forcedGroup != 0) return when (forcedGroup) {
                1 -> "A"
                else -> "B"
            }
        }
        return store.resultPageABResult
    }

    private fun loadCreditPageGroup() {
        cachedCreditPageGroup = computeCreditPageGroup()
    }

    @JvmStatic
    fun loadPriceGroup() {
        cachedPriceGroup = computePriceGroup()
    }

    private fun loadResultPageGroup() {
        cachedResultPageGroup = computeResultPageGroup()
    }

    /**
     * The value is filled on the first read and then reused. The credit page and result page
     * caches have no public reload, while loadPriceGroup recomputes the price group from the
     * store.
     */
    @JvmStatic
    fun getCachedCreditPageGroup(): String? {
        if (cachedCreditPageGroup == null) {
            loadCreditPageGroup()
        }
        return cachedCreditPageGroup
    }

    @JvmStatic
    fun getCachedPriceGroup(): String? {
        if (cachedPriceGroup == null) {
            loadPriceGroup()
        }
        return cachedPriceGroup
    }

    @JvmStatic
    fun getCachedResultPageGroup(): String? {
        if (cachedResultPageGroup == null) {
            loadResultPageGroup()
        }
        return cachedResultPageGroup
    }

    /** Shows the unsupported location dialog while the activity is alive */
    @JvmStatic
    fun showUnsupportedLocationDialog(activity: Activity) {
        // Returns without showing anything when the activity is no longer alive.
        if (!ConditionalGuards.isActivityAlive(activity)) return
        AlertDialog.ThemedBuilder(activity)
            .setNoTitleStyle()
            .setMessage(R.string.not_in_supported_location)
            .setPositiveButton(R.string.dialog_Ok, null)
            .show()
    }

    /** Requests the price AB server config and fetches the AB groups */
    @JvmStatic
    @JvmName("requestABResult")
    fun requestAbConfig() {
        // Case results are fetched after the config is saved.
        // fetchAbTestGroups therefore reads the newly stored price config.
        Factory.getCloudSettings(listOf("and_ymk_price_abtesting_server_config"))
            .doOnSuccess { config -> saveServerConfig(config) }
            .subscribe(
                { fetchCaseResults() },
                { throwable -> logRequestError(throwable) }
            )
    }

    private fun fetchCaseResults() {
        fetchAbTestGroups()
    }

    /**
     * Only the entry whose id matches the requested key and has a non-null payload is saved; a
     * null result list saves nothing.
     */
    private fun saveServerConfig(config: GetCloudSettingsResponse) {
        config.result?.forEach { result ->
            if (result.id == "and_ymk_price_abtesting_server_config") {
                result.payload?.let { CloudSettingUtils.saveAbPriceResponse(it) }
            }
        }
    }

    private fun logRequestError(throwable: Throwable) {
        Log.errorCallSite("requestABResult error : $throwable")
    }

    /**
     * Returns null when the config is missing, disabled or has an empty case id.
     */
    fun getPriceCaseId(): String? {
        val config = CloudSettingUtils.getPriceAbTestingConfig()
        return if (config != null && config.enable && !TextUtils.isEmpty(config.case_id)) config.case_id else null
    }

    /**
     * ResultPage
     */
    private const val RESULT_PAGE_AB_CASE_ID = "ymk_result_page_AB_2026_android"
    /**
     * CreditPage
     */
    private const val CREDIT_PAGE_AB_CASE_ID = "ymk_creditpage_layout_ab_202601"

    /**
     * Same forcing rule as the page groups: 0 uses launcherTextABResult, 1 gives "A", anything
     * else gives "B".
     */
    private fun computeFeatureGroup(): String {
        return when (store.forceLauncherTextABGroup) {
            0 -> store.launcherTextABResult
            1 -> "A"
            else -> "B"
        }
    }

    private fun computeTextStringGroup(): String {
        return when (textStringGroup) {
            "A" -> "2209_Launcher_photomakeup_makeupcam_textstring_a"
            "B" -> "2209_Launcher_photomakeup_makeupcam_textstring_b"
            else -> "2209_Launcher_photomakeup_makeupcam_textstring_o"
        }
    }

    fun needsRefresh(): Boolean {
        return isGroupChanged()
    }

    /** 判斷是否需要重新改版 */
    private fun isGroupChanged(): Boolean {
        // The argument false is passed as given to NetworkManager.getCountryCode. A refresh is
        // needed whenever the current country code differs from the one stored as
        // getBuildInColorLastCountryCode.
        val currentCountryCode = NetworkManager.getCountryCode(false)
        return store.getBuildInColorLastCountryCode != currentCountryCode
    }

    @JvmStatic
    fun scheduleRefresh() {
        // The store config is reloaded only when the country code has changed.
        CommonUtils.buildObservableAlt {
            if (needsRefresh()) {
                StoreConfigUtils.loadStoreConfig()
            }
        }
    }

    @JvmStatic
    fun createBottomToolbar(): MakeupMenuBottomToolbar {
        return if (isGroupB) {
            MakeupMenuBottomToolbarRegrouping()
        } else {
            MakeupMenuBottomToolbar()
        }
    }

    /**
     * ----------------- -- report AB group --------- ------------------
     */

    /** report AB group for data analysis
     * groupType： AB ID
     * group：AB group
     */
    fun reportGroupResult(groupType: String, group: String) {
        // An empty group is reported as "no_network" when offline, otherwise as "others".
        val fixGroup = if (StringUtils.isEmpty(group)) {
            if (!NetworkUtils.isNetworkAvailable()) {
                "no_network"
            } else {
                "others"
            }
        } else {
            group
        }
        val params = HashMap<String, String>()
        params["operation"] = YMKGroupInfoEvent.Operation.GET.value
        params["result"] = fixGroup
        // "upgrade" versus "new" depends on whether the opening tutorial should be shown;
        // reportGroupRequest uses the same rule.
        params["user_type"] = (if (VersionUtils.shouldShowOpeningTutorial())
            YMKGroupInfoEvent.User.UPGRADE else YMKGroupInfoEvent.User.NEW).value
        params["group_type"] = groupType
        YMKGroupInfoEvent.create(params).send()
    }

    fun reportGroupRequest(groupType: String) {
        val fixGroup = if (NetworkUtils.isNetworkAvailable()) {
            "yes"
        } else {
            "no"
        }
        val params = HashMap<String, String>()
        params["operation"] = YMKGroupInfoEvent.Operation.REQUEST.value
        params["network"] = fixGroup
        params["user_type"] = (if (VersionUtils.shouldShowOpeningTutorial())
            YMKGroupInfoEvent.User.UPGRADE else YMKGroupInfoEvent.User.NEW).value
        params["group_type"] = groupType
        YMKGroupInfoEvent.create(params).send()
    }

    /**
     * ----------------------- get AB group -------------
     */

    /**
     * fetch AB group for Price / Result Page / CreditPage
     */
    @SuppressLint("CheckResult")
    fun fetchAbTestGroups() {
        // The credit page and result page case ids are always requested; the price case id is
        // added only when its config is enabled and has a case id.
        val caseIds = mutableListOf<String>()
        caseIds.add(CREDIT_PAGE_AB_CASE_ID)
        caseIds.add(RESULT_PAGE_AB_CASE_ID)
        val priceConfig = CloudSettingUtils.getPriceAbTestingConfig()
        // priceConfig is read once here, so results and failures are matched against the config as
        // it stood when the request was made.
        if (priceConfig != null && priceConfig.enable && !priceConfig.case_id.isNullOrEmpty()) {
            caseIds.add(priceConfig.case_id!!)
        }
        if (caseIds.isEmpty()) {
            return
        }

        // One request event is sent per case id before the network call, so every result or
        // failure event has a matching request event.
        for (caseId in caseIds) {
            reportGroupRequest(caseId)
        }

        // set report result
        Factory.getCaseResult(caseIds).subscribe(
            { response ->
                for (result in response.cases) {
                    if (result.group.isNotEmpty() && result.caseId.isNotEmpty()) {
                        when (result.caseId) {
                            // when takes the first branch that matches, so a price case id equal
                            // to one of the constant ids would be handled as the price group. When
                            // priceConfig is null this branch cannot match a non-empty caseId.
                            // Results whose group or caseId is empty, or whose id matches no
                            // branch, are skipped.
                            priceConfig?.case_id -> {
                                store.priceABResult = result.group
                                priceConfig?.case_id?.let { caseId ->
                                    reportGroupResult(caseId, result.group.lowercase(Locale.ROOT))
                                }
                            }
                            CREDIT_PAGE_AB_CASE_ID -> {
                                store.creditIapLayoutABResult = result.group
                                reportGroupResult(result.caseId, result.group.lowercase(Locale.ROOT))
                            }
                            RESULT_PAGE_AB_CASE_ID -> {
                                store.resultPageABResult = result.group
                                reportGroupResult(result.caseId, result.group.lowercase(Locale.ROOT))
                            }
                        }
                    }
                }
                // The listener runs once after all results are stored, even when no case matched.
                when (listener) {
                    null -> {}
                    else -> listener?.execute()
                }
            },
            { throwable ->
                val failReason: String
                // A failure is reported as "no_network" or "others" for every requested case id;
                // nothing is written to the store.
                failReason = if (!NetworkUtils.isNetworkAvailable()) {
                    "no_network"
                } else {
                    "others"
                }

                for (groupType in caseIds) {
                    when (groupType) {
                        priceConfig?.case_id -> {
                            priceConfig?.case_id?.let { caseId ->
                                reportGroupResult(caseId, failReason.lowercase(Locale.ROOT))
                            }
                        }
                        CREDIT_PAGE_AB_CASE_ID ->
                            reportGroupResult(groupType, failReason.lowercase(Locale.ROOT))
                        RESULT_PAGE_AB_CASE_ID ->
                            reportGroupResult(groupType, failReason.lowercase(Locale.ROOT))
                    }
                }
            }
        )
    }

    @JvmStatic
    fun isIndia(): Boolean {
        // Compares case-insensitively, so "in" also counts; a null country code gives false.
        return "IN".equals(AppSettings.getInitResponseCountryCode(), ignoreCase = true)
    }

    @JvmStatic
    fun setListener(listener: Callback?) {
        this.listener = listener
    }

    fun getDeviceModelName(): String {
        // Builds that are not from Google Play always get "Yellow"; otherwise the !! throws if
        // ResourceSuffix returns null.
        return if (PackageUtils.isNotGooglePlay()) {
            "Yellow"
        } else {
            ResourceSuffix.getSuffix()!!
        }
    }

}
