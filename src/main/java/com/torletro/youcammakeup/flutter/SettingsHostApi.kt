/*
 * Connects a settings screen built from the PigeonSettings message types to native preferences,
 * accounts, credits and subscriptions. The screen calls in through the overridden methods to read
 * the init parameters, rows and state, and to send switch changes and actions. After each change
 * the class sends a handler back through settingsApi, and it pushes row payloads to the native
 * views registered per item id. Purchase and subscription syncs run through order checks and
 * view-model callbacks, guarded by in-flight flags, a refresh id and five-second timeouts so that
 * late callbacks are dropped. Account state then picks a sign-up sheet or bind dialog, and release
 * undoes the listener, subscriptions and dialogs set up during the class's life.
 */
package com.torletro.youcammakeup.flutter

import camera.PremiumUpgradeHelper
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.context.ContextProvider
import app.permissions.PermissionRequest
import com.bumptech.glide.Glide
import com.torletro.beautycircle.controller.activity.WebViewerActivity
import com.torletro.beautycircle.utility.AccountManager
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.CountryPickerActivity
import com.torletro.youcammakeup.activity.IapStoreActivity
import com.torletro.youcammakeup.activity.SettingsFlutterActivity
import com.torletro.youcammakeup.activity.TestSettingActivity2
import com.torletro.youcammakeup.camera.CameraCapabilityHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.ApiRequests
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.setting.StoreProvider
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.utility.AppStoreLauncher
import com.torletro.youcammakeup.utility.CloudSettingUtils
import com.torletro.youcammakeup.utility.CloudSettingsHelper
import com.torletro.youcammakeup.utility.HistoryPageHelper
import com.torletro.youcammakeup.utility.LocaleUtils
import com.torletro.youcammakeup.utility.LocationPermissionHelper
import com.torletro.youcammakeup.utility.PermissionHelper
import com.torletro.youcammakeup.utility.YmkCreditUtils
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct
import com.torletro.youcammakeup.utility.iap.IAPUtils
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.torletro.youcammakeup.utility.StoreAppUtils
import java.util.concurrent.TimeUnit
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper
import com.torletro.youperfect.utility.CommonUtils
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.renvivel.credit.BaseSettingsViewModel
import com.renvivel.credit.BuyCreditToast
import com.renvivel.credit.CreditAccountCache
import com.renvivel.credit.CreditHistoryBottomSheetFragment
import com.renvivel.credit.CreditUtils as CreditManager
import com.renvivel.event.SignInPageEvent
import com.renvivel.model.Model
import com.renvivel.signup.BindAccountDialogFragment
import com.renvivel.signup.BindAccountType
import com.renvivel.signup.BottomSheetSignUpFragment
import com.renvivel.utils.YceAlertDialogType
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.utils.YceDialogHelper
import com.renvivel.utils.YceUiHelper
import com.renvivel.yce.UserAccType
import com.renvivel.yce.model.AccountType
import com.renvivel.yce.model.ApiFailure
import com.renvivel.yce.model.ApiNoNetworkError
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.android.PackageUtils
import com.pf.common.database.CacheDatabases
import com.pf.common.push.PfPushManager
import com.pf.common.utility.CrashlyticsLog
import com.pf.common.utility.FileUtils
import com.pf.common.utility.LocaleDefaults
import com.pf.common.utility.Log
import com.pf.common.utility.NetworkUtils
import com.pf.common.utility.ResourceUtils
import country.CountryInfo
import app.network.response.BaseResponse
import com.pf.common.rx.ErrorHandler
import app.preferences.AppSettings
import app.ui.AdLogger
import io.reactivex.disposables.Disposables
import app.multilayer.IntentLauncher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import imaging.BitmapUtils
import request.signing.YcePreferences
import io.reactivex.schedulers.Schedulers
import java.io.FileNotFoundException
import java.text.Normalizer
import java.util.Locale
import kotlin.coroutines.resume

/**
 * Built with the activity that owns all dialogs, fragments and coroutines, and an optional
 * settingsApi; when settingsApi is null every handler push becomes a no-op, while native row
 * updates through viewControllers still run.
 */
internal class SettingsHostApi(
    internal val activity: SettingsFlutterActivity,
    private val settingsApi: PigeonSettings.SettingsApi?,
) : PigeonSettings.SettingsCallbackApi, IAPWebStoreHelper.WebStoreCallback {

    /**
     * Scoped to the activity through ViewModelProvider, so it lives as long as the activity; the
     * init block touches it first through bindAccountViewModel, so it is created during
     * construction.
     */
    internal val viewModel: BaseSettingsViewModel by lazy {
        ViewModelProvider(activity).get(BaseSettingsViewModel::class.java)
    }

    /**
     * Starts as an already disposed handle so dispose() can run before the first request without a
     * null check; each new request disposes the previous one first.
     */
    private var pushNotificationDisposable = Disposables.disposed()
    private var locationPermissionDisposable = Disposables.disposed()
    /**
     * Cached reachability flag; getSettingsState and updateCreditSummaryState re-read it, and
     * onNetworkStateChanged compares against it to act only on real transitions.
     */
    private var isConnected = NetworkUtils.isNetworkAvailable()
    /**
     * Maps item id to a map of view id to controller; LinkedHashMap keeps registration order, so
     * updates reach the controllers of one item in the order they were registered.
     */
    private val viewControllers = LinkedHashMap<String, MutableMap<Int, SettingsNativeView.Controller>>()

    /**
     * True while the getUserToken call from requestPremiumRefresh is outstanding; the error
     * observer reads it before clearing it to decide whether a failure counts as a credit sync
     * failure.
     */
    private var creditRefreshPending = false
    /**
     * True while refreshSubscriptionPurchaseState is in flight; it blocks a second refresh and,
     * together with refreshId, decides whether a callback still belongs to the current refresh.
     */
    private var subscriptionRefreshing = false
    /**
     * Incremented once per subscription refresh. Example: refresh 1 times out and completes,
     * refresh 2 starts as id 2, then refresh 1's late order callback sees id 1 against 2 and is
     * dropped.
     */
    private var refreshId = 0L
    /**
     * Reported to the screen as didCreditSyncFailed; set on timeouts, failed order checks, restore
     * failures and pending credit refresh errors, and cleared when a token refresh or a successful
     * subscription sync completes.
     */
    private var creditSyncFailed = false
    /**
     * Key of the account the subscription bind flow was last shown for; a repeat for the same key
     * is skipped until release clears it.
     */
    private var lastBindAccountKey: String? = null
    private var buyCreditToast: BuyCreditToast? = null
    private var progressDialog: BusySession? = null
    /**
     * True while a consumable purchase is being synced; blocks overlapping
     * refreshCreditAfterPurchase calls and is cleared by the timeout, the credit toast flow,
     * failed sign-up results, dead-activity exits, view-model errors and release.
     */
    private var purchaseRefreshing = false

    init {
        // Registering as a web store listener here means onWebStoreResult can fire any time after
        // construction until release removes the listener.
        IAPWebStoreHelper.addListener(this)
        bindAccountViewModel()
    }

    fun bindAccountViewModel() {
        // The loading overlay is attached over flutterContainer when the layout has one, else over
        // the window's decor view.
        viewModel.loading.observe(activity) { isLoading ->
            val view = activity.findViewById<View?>(R.id.flutterContainer) ?: activity.window.decorView
            if (!isLoading) {
                YceUiHelper.hideLoading()
            } else {
                YceUiHelper.showLoading(activity, view)
            }
        }
        // Both token loading and uploading drive one busy indicator; setupProgressDialog reads
        // both current values, so either being true keeps it open.
        viewModel.tokenLoading.observe(activity) { setupProgressDialog() }
        viewModel.isUploading.observe(activity) { setupProgressDialog() }
        // Only a true readiness value refreshes the native rows; false is ignored.
        viewModel.isReady.observe(activity) { updated ->
            if (updated) {
                refreshSettingsItems()
            }
        }
        viewModel.error.observe(activity) { failure ->
            val wasRefreshingCredit = creditRefreshPending
            creditRefreshPending = false
            purchaseRefreshing = false
            AdLogger.showDebug(failure.message)
            // A failure other than a no-network error while the device is online is treated as a
            // server failure; a no-network error or an offline device shows the network dialog
            // instead, and both paths push the settings state.
            if (failure !is ApiNoNetworkError && NetworkUtils.isNetworkAvailable()) {
                if (wasRefreshingCredit) {
                    creditSyncFailed = true
                }
            } else {
                showNetworkSettingsDialog()
            }
            refreshSettingsState()
        }
        // Collects dialog events for as long as the activity's lifecycleScope is active, pushing
        // the settings state on each event.
        activity.lifecycleScope.launch {
            viewModel.dialogEvents.collect { refreshSettingsState() }
        }
    }

    /**
     * Delegates to the top-level function of the same name in this package with the finishing,
     * destroyed and state-saved flags; callers check it before showing fragments, because a
     * DialogFragment shown after state is saved makes its commit throw.
     */
    fun isActivityAlive(): Boolean = com.torletro.youcammakeup.flutter.isActivityAlive(
        activity.isFinishing,
        activity.isDestroyed,
        activity.supportFragmentManager.isStateSaved(),
    )

    fun setPhotoQuality(quality: String?) {
        // A missing quality is ignored without pushing state.
        if (quality == null) return
        // runCatching swallows any failure from parsing or storing, such as an unknown quality
        // string; the state is pushed anyway so the screen re-reads the stored quality.
        runCatching { PreferenceHelper.setPhotoQuality(PhotoQuality.fromString(quality)) }
        refreshSettingsState()
    }

    fun setLocationPermission(value: Boolean) {
        // Turning the switch off clears the camera GPS setting at once without asking for
        // anything.
        if (!value) {
            setDeveloperMode(false)
            return
        }
        if (LocationPermissionHelper.hasLocationPermission()) {
            setDeveloperMode(true)
            return
        }
        // The pair's first list is set as the main permissions and its second as extra permissions
        // of the request dialog.
        val permissions = LocationPermissionHelper.getPermissionGroups()
        val permissionRequest = PermissionHelper
            .createDialog(activity, R.string.location_permission_fail)
            .setPermissions(permissions.first)
            .setExtraPermissions(permissions.second)
            .build()
        // Only the latest permission request's result is applied; an earlier pending one is
        // dropped.
        locationPermissionDisposable.dispose()
        locationPermissionDisposable = permissionRequest.createPermissionObservable().subscribe(
            {
                // The setting follows the permission state after the dialog, so a denial writes
                // false rather than leaving the old value.
                setDeveloperMode(LocationPermissionHelper.hasLocationPermission())
                refreshSettingsState()
            },
            ErrorHandler.DEFAULT,
        )
    }

    /**
     * Matches the region code case-insensitively against the known countries; an unknown code is
     * only logged, so no account change and no state push happen.
     */
    override fun setCountryRegion(region: String) {
        val country = CountryInfo.COUNTRIES
            .orEmpty()
            .firstOrNull { it.countryCode.equals(region, ignoreCase = true) }

        if (country == null) {
            Log.debug("SettingsHostApi", "Unknown country region: $region")
            return
        }

        // The account's country code is updated before the picker stores the country; the state is
        // pushed only from setCountry's completion callback.
        AccountManager.updateCountryCode(country.countryCode)
        CountryPickerActivity.setCountry(country, BusySession.EMPTY) {
            refreshSettingsState()
        }
    }

    /**
     * Each switch id writes its own preference; an unknown id writes nothing but still pushes the
     * state, so the screen re-reads the stored values.
     */
    override fun setSwitchValue(actionId: String, value: Boolean) {
        when (actionId) {
            "save_location" -> setLocationPermission(value)
            "skin_beautify" -> {
                PreferenceHelper.setCameraSettingFilter(value)
                // Smoothing strength follows the switch: on writes 70, off writes 0.
                PreferenceHelper.setCameraSkinSmoothValue(if (value) 70 else 0)
            }
            "push_notifications" -> setPushNotificationEnabled(value)
            "face_metering" -> PreferenceHelper.writeBoolean("CAMERA_SETTING_FACE_METERING", value)
            "countdown_sound" -> PreferenceHelper.writeBoolean("CAMERA_SETTING_SOUND", value)
            "auto_flip_photo" -> PreferenceHelper.writeBoolean("AUTO_FLIP_PHOTO", value)
            "auto_save_photo" -> PreferenceHelper.setAutoSavePhoto(value)
            "video_watermark" -> setVideoWatermark(value)
        }
        refreshSettingsState()
    }

    override fun performAction(actionId: String, payload: Map<String, Any?>?) {
        // The handled/unhandled result of handleSettingAction is not passed back to the caller.
        handleSettingAction(actionId, payload)
    }

    /**
     * Returns false only for ids with no branch, after logging them; save_path and premium_status
     * count as handled without doing anything, and send_feedback and faq open the same page.
     */
    fun handleSettingAction(actionId: String, payload: Map<String, Any?>?): Boolean {
        when (actionId) {
            "show_push_notification_settings_dialog" -> openNotificationSettings()
            "send_feedback" -> ActionUrlHelper.openFaqAndFeedback(activity)
            "clear_cache" -> clearCache()
            "delete_account" -> deleteAccount()
            "restore_purchase" -> restorePurchase()
            "faq" -> ActionUrlHelper.openFaqAndFeedback(activity)
            "back" -> activity.finish()
            "copy_user_id" -> copyUserId()
            "promote_quality" -> openPhotoQualityPage()
            "save_path", "premium_status" -> {}
            "log_out" -> signOut()
            "purchase_history" -> IntentLauncher.startHistoryPage(
                activity,
                null,
                null,
                HistoryPageHelper.HistoryEntrySource.LAUNCHER,
            )
            "set_quality" -> setPhotoQuality(payload?.get("quality") as? String)
            "follow_us" -> openFollowUsPage()
            "rate_us" -> rateUs()
            "open_notice_action_url" -> openNoticeActionUrl(payload)
            "open_developer_info" -> openDeveloperInfo()
            "credit_summary" -> openCreditHistory()
            "refresh_push_notification_authorization" -> refreshSettingsState()
            else -> {
                Log.debug("SettingsHostApi", "Unhandled settings action: $actionId")
                return false
            }
        }
        return true
    }

    /**
     * Collects the values the screen needs at start; store-type flags come from
     * StoreProvider.CURRENT.
     */
    override fun getInitParam(): PigeonSettings.InitParam {
        val appVersion = Value.getAppVersion()
        val localeCode = LocaleDefaults.getCurrentLocaleTag()
        val latestVersion = AppSettings.getAboutLatestVersion()
        return PigeonSettings.InitParam.Builder()
            .setPageType("settings")
            .setHideTopBar(false)
            .setPlatform("android")
            .setApp(if (CommonUtils.isBetaBuild()) "ymk_en" else "ymk")
            .setAppVersion(appVersion)
            .setLatestAppVersion(latestVersion.ifEmpty { appVersion })
            .setLegalNoticeUrl(ResourceUtils.getString(R.string.url_legal_notice))
            .setTermsOfServiceUrl(getLocalizedString(R.string.bc_url_terms_of_service, localeCode))
            .setPrivacyPolicyUrl(getLocalizedString(R.string.bc_url_privacy_policy, localeCode))
            .setEntrySource("launcher")
            .setIsChinaVersion(StoreProvider.CURRENT.isChina())
            .setIsYmkCn(StoreProvider.CURRENT.isChina())
            .build()
    }

    /**
     * Builds the region picker: optionally drops the current country, groups by initial letter and
     * turns each group into a section.
     */
    override fun getCountryRegionState(hidesCurrentCountry: Boolean): PigeonSettings.CountryRegionState {
        val currentCode = LocaleUtils.getCountryCode()
        val options = CountryInfo.COUNTRIES
            .orEmpty()
            .filter { country ->
                !hidesCurrentCountry || !country.countryCode.equals(currentCode, ignoreCase = true)
            }
            .groupBy { country -> getCountryInitial(country.label) }
            .map { (section, countries) ->
                PigeonSettings.CountryRegionSection.Builder()
                    .setTitle(section)
                    .setItems(
                        countries.map { country ->
                            PigeonSettings.LocaleOption.Builder()
                                .setLocale(country.countryCode)
                                .setDisplayName(country.label)
                                .setDescription(null)
                                .build()
                        },
                    )
                    .build()
            }

        return PigeonSettings.CountryRegionState.Builder()
            .setCurrentRegion(currentCode)
            .setPinyinSearchEnabled(false)
            .setChangeMessageTemplate(activity.getString(R.string.confirm_select_country_description, ""))
            .setSections(options)
            .build()
    }

    /**
     * Rows come back in request order; unknown ids are dropped by mapNotNull, and the three faq
     * variants share actionId "faq" so taps reach the same branch of handleSettingAction.
     */
    override fun getSettingsItems(itemIds: List<String>): List<PigeonSettings.SettingsItem> =
        itemIds.mapNotNull { itemId ->
            when (itemId) {
                "premium_status" -> createPremiumStatusItem()
                "credit_summary" -> createSettingItem(
                    id = itemId,
                    type = "credit_system",
                    actionId = itemId,
                    aspectRatio = getCreditRatio(itemId),
                    payload = creditInfoMap(),
                )

                "credit_account" -> createSettingItem(
                    id = itemId,
                    type = "credit_system_account",
                    actionId = itemId,
                    aspectRatio = getCreditRatio(itemId),
                )

                "push_notifications" -> createPushNotificationItem()
                "quality" -> createQualityItem()
                "save_location" -> createSettingItem(itemId, "switch", itemId, switchValue = AppSettings.getCameraSettingGps())
                "skin_beautify" -> createSettingItem(itemId, "switch", itemId, switchValue = PreferenceHelper.isCameraSettingFilterOn())
                "auto_flip_photo" -> createSettingItem(itemId, "switch", itemId, switchValue = PreferenceHelper.readBoolean("AUTO_FLIP_PHOTO", true))
                "face_metering" -> createSettingItem(itemId, "switch", itemId, switchValue = PreferenceHelper.isCameraSettingFaceMetering())
                "countdown_sound" -> createSettingItem(itemId, "switch", itemId, switchValue = PreferenceHelper.isCameraSettingSound())
                "auto_save_photo" -> createSettingItem(itemId, "switch", itemId, switchValue = PreferenceHelper.isAutoSavePhoto())
                "video_watermark" -> createVideoWatermarkItem()
                "country" -> createSettingItem(itemId, "action", itemId, nativeDetail = LocaleUtils.getCountryDisplayName())
                "save_path" -> createSettingItem(itemId, "info", itemId, nativeDetail = Exporter.getOutputFolderPath(), isEnabled = false)
                "clear_cache" -> createSettingItem(itemId, "action", itemId, nativeDetail = getCacheSizeText())
                "faq" -> createSettingItem(itemId, "action", "faq")
                "faq_cn" -> createSettingItem(itemId, "action", "faq")
                "faq_feedback" -> createSettingItem(
                    itemId,
                    "action",
                    "faq",
                    activity.getString(R.string.faq_and_send_feedback),
                )
                "events_version_updates" -> createSettingItem(itemId, "action", itemId)
                "native_partial_refresh_capability" -> createSettingItem(
                    itemId,
                    "capability",
                    itemId,
                    payload = mapOf("enabled" to true),
                    isEnabled = false,
                )

                else -> null
            }
        }

    /**
     * Restore and purchase results refresh only when the user is now subscribed, with the bind
     * flow offered on success; a consumable purchase refreshes credits only on success status;
     * other link types are ignored.
     */
    override fun onWebStoreResult(result: String?, deepLinkType: String?, model: Model?) {
        when (deepLinkType) {
            "iap_restore", "iap_purchase" -> {
                if (!IAPInfo.getInstance().isSubscribed()) return
                refreshSubscriptionPurchaseState(shouldShowBindAccountFlowOnSuccess = true)
            }

            "iap_consumable_purchase" -> {
                val request = model as? IAPStruct.BCEventAppRequest
                val payload = request?.payload as? IAPStruct.PayloadPurchase
                if (payload?.status != IAPWebStoreHelper.STATUS_SUCCESS) return
                refreshCreditAfterPurchase()
            }
        }
    }

    /**
     * Credit rows get a null payload as a refresh signal, the premium row gets a freshly built
     * payload, then the account-changed handler is sent.
     */
    fun refreshSettingsItems() {
        notifyViewControllers("credit_account")
        notifyViewControllers("credit_summary")
        notifyViewControllers("premium_status", buildPremiumStatus())
        settingsApi?.setAccountChangedHandler(createSettingsStateListener())
    }

    fun openPhotoQualityPage() {
        IapStoreActivity.startWithSource(activity, "setting_photo_quality")
    }

    /**
     * Opens the app's notification settings; if starting it throws, it logs and opens the app
     * details screen for this package instead.
     */
    fun openNotificationSettings() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        try {
            activity.startActivity(intent)
        } catch (e: Throwable) {
            Log.error("SettingsHostApi", "open notification settings failed", e)
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:${activity.packageName}")),
            )
        }
    }

    /**
     * Writes the camera GPS setting; enabling it also resets the stored last location.
     */
    internal fun setDeveloperMode(enabled: Boolean) {
        AppSettings.setCameraSettingGps(enabled)
        if (enabled) {
            PreferenceHelper.resetLastLocation()
        }
    }

    fun setVideoWatermark(value: Boolean) {
        // On the free tier the switch opens the store instead of changing the stored value;
        // createVideoWatermarkItem also shows the switch as on for that tier.
        if (IAPInfo.getInstance().isFreeTier()) {
            IapStoreActivity.startWithSource(activity, "setting_video_watermark")
        } else {
            PreferenceHelper.setVideoWatermarkSwitch(value)
        }
    }

    /**
     * Without an account the sign-up sheet comes first and its callback runs the credit toast
     * flow; otherwise the flow runs at once with the buy toast enabled.
     */
    fun onCreditPurchased(previousPayAsYouGoCredits: Int) {
        if (YceApiRepositoryUtils.getAccountType() == AccountType.NoAccount) {
            showSignUpSheet(previousPayAsYouGoCredits)
            return
        }

        showCreditToastFlow(previousPayAsYouGoCredits, shouldShowBuyCreditToast = true)
    }

    /**
     * The checked flag goes to the product request; for China stores a default response is
     * returned at once with no network call.
     */
    fun fetchStoreInfo(checked: Boolean): Single<BaseResponse> {
        if (StoreProvider.CURRENT.isChina()) {
            return Single.just(BaseResponse())
        }

        return ApiRequests.productTask(checked)
            .toSingle(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.computation())
    }

    fun openFollowUsPage() {
        val url = activity.getString(R.string.setting_follow_fb_url)
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    fun openDeveloperInfo() {
        try {
            activity.startActivity(Intent(activity, TestSettingActivity2::class.java))
        } catch (e: Throwable) {
            Log.error("SettingsHostApi", "open developer info failed", e)
        }
    }

    /** The credit row's sheet: the balance and the credit history, with the cloud settings' history labels. */
    fun openCreditHistory() {
        // The sheet's callback is the CloudSettingUtils object itself.
        CreditHistoryBottomSheetFragment.newInstance().apply { setCallback(CloudSettingUtils) }
            .show(activity.supportFragmentManager, "CreditHistoryBottomSheetFragment")
    }

    fun openNoticeActionUrl(payload: Map<String, Any?>?) {
        // Does nothing when the payload has no URL.
        val action = getPayloadUrl(payload) ?: return

        // URLs accepted by isHttpUrl open in the in-app web viewer with the payload title, or an
        // empty title; others go through the action URL handler, with errors sent to
        // onActionUrlError.
        if (isHttpUrl(action)) {
            val data = getPayloadTitle(payload).orEmpty()
            IntentLauncher.startWebViewer(activity, action, data)
            return
        }

        tryOpenUrl(action, ::openActionUrl, ::onActionUrlError)
    }

    /**
     * Updates only the credit_summary row and sends the credit-changed handler; the premium_status
     * row is untouched.
     */
    fun notifyPremiumStatusOnly() {
        notifyViewControllers("credit_summary")
        settingsApi?.setCreditChangedHandler(createSettingsStateListener())
    }

    /**
     * Rebuilds the premium_status payload for its native rows and sends the purchase-changed
     * handler.
     */
    fun refreshPremiumStatus() {
        notifyViewControllers("premium_status", buildPremiumStatus())
        settingsApi?.setPurchaseChangedHandler(createSettingsStateListener())
    }

    fun clearCacheState() {
        YceUiHelper.hideLoading()
        YceUiHelper.hideDialogs()
    }

    fun setPushNotificationEnabled(enabled: Boolean) {
        // Does nothing when the stored state already matches, so repeating a value sends no
        // request.
        if (PreferenceHelper.isEventsNotificationStatusOn() == enabled) return
        pushNotificationDisposable.dispose()
        pushNotificationDisposable = fetchStoreInfo(enabled)
            .map { response ->
                if (response.status == YMKNetworkAPI.ResponseStatus.ERROR) {
                    throw YMKNetworkAPI.StatusErrorException()
                }
                response
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The preference and push manager change only after the server call succeeds.
                    PreferenceHelper.setEventsNotificationStatus(enabled)
                    PfPushManager.setAllEnabled(enabled)
                    refreshSettingsState()
                },
                { error ->
                    Log.error("SettingsHostApi", "update push notification setting failed", error)
                    activity.showToastMessage(activity.getString(R.string.network_not_available))
                    refreshSettingsState()
                },
            )
    }

    fun setupProgressDialog() {
        // Opens one busy indicator while either flag is true and closes it once both are false;
        // repeated true values do not open a second one.
        val shouldShow = viewModel.tokenLoading.value == true || viewModel.isUploading.value == true
        if (!shouldShow) {
            progressDialog?.close()
            progressDialog = null
            return
        }

        if (progressDialog == null) {
            progressDialog = activity.showBusyIndicator(0L, 0)
        }
    }

    /**
     * Refreshes the user token, then clears the pending and failed flags and updates the credit
     * row and state on the UI thread; a call while one is pending is dropped.
     */
    fun requestPremiumRefresh() {
        if (creditRefreshPending) return
        creditRefreshPending = true
        viewModel.getUserToken {
            activity.runOnUiThread {
                creditRefreshPending = false
                creditSyncFailed = false
                notifyPremiumStatusOnly()
                refreshSettingsState()
            }
        }
    }

    /**
     * One sync at a time. It starts a five-second timeout and an order check with two callbacks;
     * any success schedules the credit refresh, any failure or the timeout completes with the sync
     * marked failed and no bind flow.
     */
    fun refreshSubscriptionPurchaseState(shouldShowBindAccountFlowOnSuccess: Boolean) {
        if (subscriptionRefreshing) return
        subscriptionRefreshing = true
        val callbackRefreshId = ++refreshId
        Log.info(
            "SettingsHostApi",
            "refreshSubscriptionPurchaseState refreshId=$callbackRefreshId " +
                "shouldShowBindAccountFlowOnSuccess=$shouldShowBindAccountFlowOnSuccess",
        )
        // Gives up on the refresh if the order callbacks do not arrive in time.
        activity.lifecycleScope.launch {
            // The timeout runs in the activity's lifecycleScope, so destroying the activity
            // cancels it; if the refresh already finished or was replaced, it returns without
            // effect.
            delay(5_000)
            if (!isCurrentRefresh(callbackRefreshId)) return@launch
            Log.info(
                "SettingsHostApi",
                "refreshSubscriptionPurchaseState timeout refreshId=$callbackRefreshId",
            )
            completeSubscriptionPurchaseStateRefresh(callbackRefreshId, false, true)
        }
        YmkCreditUtils.checkPlayStoreOrders(
            activity,
            activity.lifecycleScope,
            { success, failure ->
                if (!success) {
                    Log.warn("SettingsHostApi", failure?.toString() ?: "check subscription order failed")
                }
                // Callbacks hop to the UI thread before reading the refresh flags, which the other
                // paths change on that thread.
                activity.runOnUiThread {
                    if (!isCurrentRefresh(callbackRefreshId)) return@runOnUiThread
                    Log.info(
                        "SettingsHostApi",
                        "checkPlayStoreOrders callback refreshId=$callbackRefreshId success=$success",
                    )
                    if (success) {
                        // Both callbacks may succeed and schedule two chains; whichever finishes
                        // first completes the refresh, and the second then fails isCurrentRefresh.
                        scheduleCreditRefresh(callbackRefreshId, shouldShowBindAccountFlowOnSuccess)
                    } else {
                        completeSubscriptionPurchaseStateRefresh(callbackRefreshId, false, true)
                    }
                }
            },
            { success, failure ->
                if (!success) {
                    Log.warn("SettingsHostApi", failure?.toString() ?: "retrieve subscription order failed")
                }
                activity.runOnUiThread {
                    if (!isCurrentRefresh(callbackRefreshId)) return@runOnUiThread
                    Log.info(
                        "SettingsHostApi",
                        "retrieveSubscriptionCallbacks refreshId=$callbackRefreshId success=$success",
                    )
                    if (success) {
                        scheduleCreditRefresh(callbackRefreshId, shouldShowBindAccountFlowOnSuccess)
                    } else {
                        completeSubscriptionPurchaseStateRefresh(callbackRefreshId, false, true)
                    }
                }
            },
        )
    }

    /**
     * Refreshes rows, state and credits, then the subscription sync when there are unbound orders
     * or a subscription. Example: subscribed with no unbound order runs the sync without the bind
     * flow; an unbound order runs it with the bind flow.
     */
    fun updateCreditSummaryState() {
        val hasUnbindOrder = YmkCreditUtils.hasUnbindOrderPids()
        val hasSubscribedPurchase = IAPInfo.getInstance().isSubscribed()
        val shouldRefreshSubscriptionState = hasUnbindOrder || hasSubscribedPurchase
        isConnected = NetworkUtils.isNetworkAvailable()
        Log.info(
            "SettingsHostApi",
            "onResume hasUnbindOrder=$hasUnbindOrder " +
                "hasSubscribedPurchase=$hasSubscribedPurchase " +
                "shouldRefreshSubscriptionState=$shouldRefreshSubscriptionState",
        )
        refreshSettingsItems()
        refreshSettingsState()
        requestPremiumRefresh()
        if (shouldRefreshSubscriptionState) {
            refreshSubscriptionPurchaseState(shouldShowBindAccountFlowOnSuccess = hasUnbindOrder)
        }
    }

    /**
     * Runs on the UI thread and ignores reports equal to the cached state; since a change means
     * one of the two values is true, every real transition requests a credit refresh before the
     * state is pushed.
     */
    fun onNetworkStateChanged(isConnected: Boolean) {
        activity.runOnUiThread {
            val wasConnected = this.isConnected
            if (wasConnected == isConnected) return@runOnUiThread
            this.isConnected = isConnected
            if (isConnected || wasConnected) {
                requestPremiumRefresh()
            }
            refreshSettingsState()
        }
    }

    fun refreshAccountInfo() {
        // Only Google Play builds with an active subscription reach the upgrade info check.
        if (PackageUtils.isNotGooglePlay() || !IAPInfo.getInstance().isSubscribed()) return
        val hasNoUpgradeInfo = IAPPrefHelper.getPremiumUpgradeInfo() == null
        // Fetches when no upgrade info is stored or when isRequestExpired reports the last update
        // older than one day, 86,400,000 ms.
        val shouldFetch = StoreAppUtils.isRequestExpired(IAPPrefHelper.getLastUpdateUpgradePremiumInfo(), TimeUnit.DAYS.toMillis(1L)) || hasNoUpgradeInfo
        if (!shouldFetch) return
        // The fetch's completion rebuilds the premium payload for the native premium_status rows.
        PremiumUpgradeHelper.fetchUpgradeInfo {
            notifyViewControllers("premium_status", buildPremiumStatus())
        }
    }

    /**
     * The payload always has "hidden". Hidden covers non-Google Play builds and users without a
     * subscription. Otherwise an urgent reminder adds the renew banner keys; without one, a plan
     * that is not yearly adds plan text and any upgrade discount, and a yearly plan adds nothing
     * more.
     */
    fun buildPremiumStatus(): Map<String, Any?> {
        val shouldHide = PackageUtils.isNotGooglePlay() || !IAPInfo.getInstance().isSubscribed()
        val reminderPayload = if (shouldHide) {
            null
        } else {
            val payload = SubscriptionReminderHelper.getSettingsReminderPayload()
            // Non-urgent reminders are discarded, so only urgent ones show the banner.
            payload.takeIf { it.urgent }
        }
        val result = mutableMapOf<String, Any?>(
            "hidden" to shouldHide,
        )
        if (reminderPayload != null) {
            result["showRenewBanner"] = true
            result["copyKey"] = reminderPayload.copyKey.name
            result["remainingDays"] = reminderPayload.daysRemaining
        } else if (!shouldHide) {
            // A null result from isYearlySubscription counts as not yearly and gets the monthly
            // plan text.
            val isYearlyPlan = SubscriptionReminderHelper.isYearlySubscription() == true
            val info = IAPPrefHelper.getPremiumUpgradeInfo()
            if (!isYearlyPlan) {
                val planName = String.format(
                    ResourceUtils.getString(R.string.setting_current_plan),
                    ResourceUtils.getString(R.string.setting_monthly),
                )
                result["plan"] = planName
                result["currentPlanText"] = planName
                // A null info or a discount of 0 or less means no upgrade offer; a positive
                // discount means info is non-null for the !! below.
                val canUpgradeToYearly = (info?.discount ?: 0) > 0
                result["canUpgradeToYearly"] = canUpgradeToYearly
                if (canUpgradeToYearly) {
                    val price = String.format(
                        ResourceUtils.getString(R.string.setting_discount_for_upgrade_yearly),
                        info!!.discount,
                    )
                    result["price"] = price
                    result["upgradeDiscountHintText"] = price
                }
            }
        }
        return result
    }

    fun creditInfoMap(): Map<String, Any?> {
        // Any failure reading the credit info becomes null, so all three credit amounts report 0.
        val creditInfo = runCatching { CreditManager.getCreditInfo() }.getOrNull()
        return mapOf(
            "totalCredits" to (creditInfo?.getTotalAmount() ?: 0),
            "subscriptionCredits" to (creditInfo?.subscriptionAmount ?: 0),
            "payAsYouGoCredits" to (creditInfo?.payAsYouGoAmount ?: 0),
            "isSubscribed" to IAPInfo.getInstance().isSubscribed(),
        )
    }

    /**
     * Calls onAccountSignedIn only when a non-empty access token is stored and the account type is
     * YceAccount.
     */
    fun checkAccountToken() {
        val auth = YcePreferences.getUserAuth()
        val hasToken = !auth?.accessToken.isNullOrEmpty()
        val accountType = YceApiRepositoryUtils.getAccountType()
        if (hasToken && accountType == AccountType.YceAccount) {
            activity.onAccountSignedIn()
        }
    }

    /**
     * Chains user info, then token; each step re-checks the refresh id, so a timeout between steps
     * stops the chain, and a finished chain completes with the sync marked successful.
     */
    fun scheduleCreditRefresh(
        refreshId: Long,
        shouldShowBindAccountFlowOnSuccess: Boolean,
    ) {
        viewModel.getEternalUserInfo {
            activity.runOnUiThread {
                if (!isCurrentRefresh(refreshId)) return@runOnUiThread
                viewModel.getUserToken {
                    activity.runOnUiThread {
                        if (!isCurrentRefresh(refreshId)) return@runOnUiThread
                        completeSubscriptionPurchaseStateRefresh(
                            refreshId,
                            shouldShowBindAccountFlowOnSuccess,
                            false,
                        )
                    }
                }
            }
        }
    }

    /**
     * Ends a subscription sync: clears the in-flight flag, stores the sync result, refreshes
     * state, rows, credit and premium, and only then offers the bind flow.
     */
    private fun completeSubscriptionPurchaseStateRefresh(
        refreshId: Long,
        shouldShowBindAccountFlow: Boolean,
        creditSyncFailed: Boolean,
    ) {
        if (!isCurrentRefresh(refreshId)) return
        Log.info(
            "SettingsHostApi",
            "completeSubscriptionPurchaseStateRefresh refreshId=$refreshId " +
                "shouldShowBindAccountFlow=$shouldShowBindAccountFlow",
        )
        subscriptionRefreshing = false
        this.creditSyncFailed = creditSyncFailed
        refreshSettingsState()
        refreshSettingsItems()
        notifyPremiumStatusOnly()
        refreshPremiumStatus()
        if (shouldShowBindAccountFlow) {
            showBindAccountFlowForSubscription()
        }
    }

    /**
     * Both conditions are needed: a finished refresh has the same id but a false flag, and a newer
     * refresh has the flag set but a larger id.
     */
    private fun isCurrentRefresh(callbackRefreshId: Long): Boolean =
        subscriptionRefreshing && callbackRefreshId == refreshId

    fun refreshCreditAfterPurchase() {
        if (purchaseRefreshing) return
        purchaseRefreshing = true
        // Credits are read before the order check so the added amount can be taken as a difference
        // later. Example: 10 before and 60 after gives 50 added.
        val previousPayAsYouGoCredits = CreditManager.getCreditInfo().payAsYouGoAmount
        activity.lifecycleScope.launch {
            // If the flag is still set after five seconds, everything is refreshed and the flag
            // cleared; the order callback may still arrive later and run onCreditPurchased.
            delay(5_000)
            if (!purchaseRefreshing) return@launch
            Log.info(
                "SettingsHostApi",
                "credit purchase sync callback timed out; refreshing settings",
            )
            refreshSettingsItems()
            refreshSettingsState()
            requestPremiumRefresh()
            purchaseRefreshing = false
        }
        YmkCreditUtils.checkPlayStoreOrders(
            activity,
            activity.lifecycleScope,
            { success, failure ->
                if (!success) {
                    Log.warn("SettingsHostApi", failure?.toString() ?: "check credit order failed")
                }
                // Runs onCreditPurchased whether or not the order check succeeded.
                activity.runOnUiThread { onCreditPurchased(previousPayAsYouGoCredits) }
            },
        )
    }

    /**
     * Offers a bind or sign-up step once per account after a subscription sync. It is skipped when
     * unsubscribed, when the activity can't show fragments, when a bind dialog exists, when the
     * account has no key, or when the key matches the last one.
     */
    fun showBindAccountFlowForSubscription() {
        val subscribed = IAPInfo.getInstance().isSubscribed()
        val canShow = isActivityAlive()
        if (!subscribed || !canShow) {
            Log.info(
                "SettingsHostApi",
                "showBindAccountFlowForSubscription skipped " +
                    "subscribed=$subscribed canShow=$canShow",
            )
            return
        }

        val fm = activity.supportFragmentManager
        if (fm.findFragmentByTag("bindAccountDialogTag") != null) {
            Log.info("SettingsHostApi", "showBindAccountFlowForSubscription skipped existing dialog")
            return
        }

        val accountType = YceApiRepositoryUtils.getAccountType()
        val accountKey = accountKeyOf(accountType) ?: return
        if (lastBindAccountKey == accountKey) {
            Log.info(
                "SettingsHostApi",
                "showBindAccountFlowForSubscription skipped duplicated key=$accountKey",
            )
            return
        }
        Log.info(
            "SettingsHostApi",
            "showBindAccountFlowForSubscription accountType=$accountType key=$accountKey",
        )
        // The key is stored before anything is shown, so even a flow that shows nothing counts as
        // done for this account.
        lastBindAccountKey = accountKey

        when (accountType) {
            AccountType.NoAccount -> {
                // An existing sign-up sheet is reused: its listener is replaced and it is shown
                // only if not yet added.
                val sheet = fm.findFragmentByTag("BottomSheetSignUpFragment")
                    as? BottomSheetSignUpFragment
                if (sheet != null) {
                    sheet.setListener(createSignUpCallback())
                    if (!sheet.isAdded) {
                        sheet.setCancelable(false)
                        sheet.show(fm, "BottomSheetSignUpFragment")
                    }
                    return
                }
                val config = CloudSettingsHelper.getSignInFreeCreditConfig()
                val freeCredits = config?.sign_in_free_credit
                val newSheet = BottomSheetSignUpFragment.createInstance(
                    BottomSheetSignUpFragment.Type.DEFAULT,
                    freeCredits,
                    SignInPageEvent.Source.setting,
                )
                newSheet.setListener(createSignUpCallback())
                newSheet.setCancelable(false)
                newSheet.show(activity.supportFragmentManager, "BottomSheetSignUpFragment")
            }

            AccountType.YceAccount -> {
                val isSignIn = YcePreferences.isSignIn()
                // Only a signed-in user with login type 1 sees the reminder dialog; other Yce
                // users see nothing.
                if (isSignIn && PreferenceHelper.getLoginType() == 1L) {
                    val info = YcePreferences.getUserInfo()
                    val dialog = BindAccountDialogFragment.newInstance(
                        BindAccountType.REMINDER,
                        info?.avatarUrl ?: info?.picture,
                        info?.email,
                        0L,
                    )
                    dialog.show(fm, "bindAccountDialogTag")
                }
            }

            AccountType.UnverifiedBcAccount -> {
                val dialog = BindAccountDialogFragment.newInstance(
                    BindAccountType.BIND,
                    AccountManager.getAccount().avatarUrl?.toString(),
                    AccountManager.getAccount().email,
                    0L,
                )
                // After the bind dialog reports user info, the native rows refresh.
                dialog.setUserInfoCallback { refreshSettingsItems() }
                dialog.show(fm, "bindAccountDialogTag")
            }

            else -> {}
        }
    }

    /**
     * Like the subscription bind flow but with no dedupe key and no NoAccount case, and it carries
     * the added credits, which can be 0 or negative when called from showCreditToastFlow.
     */
    fun showBindAccountReminder(addedCredits: Int) {
        if (!isActivityAlive()) return
        val fm = activity.supportFragmentManager
        if (fm.findFragmentByTag("bindAccountDialogTag") != null) return

        when (YceApiRepositoryUtils.getAccountType()) {
            AccountType.YceAccount -> {
                val isSignIn = YcePreferences.isSignIn()
                if (isSignIn && PreferenceHelper.getLoginType() == 1L) {
                    val info = YcePreferences.getUserInfo()
                    val dialog = BindAccountDialogFragment.newInstance(
                        BindAccountType.REMINDER,
                        info?.avatarUrl ?: info?.picture,
                        info?.email,
                        addedCredits.toLong(),
                    )
                    dialog.show(fm, "bindAccountDialogTag")
                }
            }

            AccountType.UnverifiedBcAccount -> {
                val dialog = BindAccountDialogFragment.newInstance(
                    BindAccountType.BIND,
                    AccountManager.getAccount().avatarUrl?.toString(),
                    AccountManager.getAccount().email,
                    addedCredits.toLong(),
                )
                dialog.setUserInfoCallback { refreshSettingsItems() }
                dialog.show(fm, "bindAccountDialogTag")
            }

            else -> {}
        }
    }

    fun showSignUpSheet(previousPayAsYouGoCredits: Int) {
        // If the activity can't show the sheet, the purchase sync ends here and its flag is
        // cleared, since no sign-up callback will clear it.
        if (!isActivityAlive()) {
            purchaseRefreshing = false
            return
        }

        val config = CloudSettingsHelper.getSignInFreeCreditConfig()
        val freeCredits = config?.sign_in_free_credit
        val existingSheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetSignUpFragment")
            as? BottomSheetSignUpFragment
        // An existing sheet only gets the new listener and is not shown again.
        if (existingSheet != null) {
            existingSheet.setListener(createSignUpCallbackFor(previousPayAsYouGoCredits, freeCredits))
            return
        }
        val sheet = BottomSheetSignUpFragment.createInstance(
            BottomSheetSignUpFragment.Type.DEFAULT,
            freeCredits,
            SignInPageEvent.Source.setting,
        )
        sheet.setListener(createSignUpCallbackFor(previousPayAsYouGoCredits, freeCredits))
        sheet.setCancelable(false)
        sheet.show(activity.supportFragmentManager, "BottomSheetSignUpFragment")
    }

    /**
     * Keys look like "NoAccount", "YceAccount:<userId>:<email>" or
     * "UnverifiedBcAccount:<email>:<avatarUrl>", with null parts written as "null"; a Yce user not
     * signed in with login type 1 and any other type get null, which skips the bind flow.
     */
    fun accountKeyOf(accountType: AccountType): String? = when (accountType) {
        AccountType.NoAccount -> accountType.name
        AccountType.YceAccount -> {
            val isSignIn = YcePreferences.isSignIn()
            if (isSignIn && PreferenceHelper.getLoginType() == 1L) {
                val info = YcePreferences.getUserInfo()
                listOf(accountType.name, info?.userId, info?.email).joinToString(":")
            } else {
                null
            }
        }

        AccountType.UnverifiedBcAccount -> {
            listOf(
                accountType.name,
                AccountManager.getAccount().email,
                AccountManager.getAccount().avatarUrl?.toString(),
            ).joinToString(":")
        }

        else -> null
    }

    /**
     * One toast at a time: it is dismissed after two seconds, and calls while it is shown are
     * ignored.
     */
    fun showBuyCreditToastDialog(addedCredits: Int, bindEmail: String?) {
        if (!isActivityAlive()) return

        if (buyCreditToast == null) {
            buyCreditToast = BuyCreditToast(activity, addedCredits, bindEmail).also { it.show() }
            activity.lifecycleScope.launch {
                delay(2_000)
                dismissBuyCreditToast()
            }
        }
    }

    private fun dismissBuyCreditToast() {
        // Passes the current toast to consumeValue with a dismiss action and stores whatever it
        // returns.
        buyCreditToast = consumeValue(buyCreditToast) { it.dismiss() }
    }

    fun registerItemController(viewId: Int, controller: SettingsNativeView.Controller) {
        // Keyed by the controller's item id; registering the same view id again replaces the
        // earlier controller.
        viewControllers.getOrPut(controller.itemId) { LinkedHashMap() }[viewId] = controller
    }

    fun unregisterItemController(viewId: Int, controller: SettingsNativeView.Controller) {
        val controllers = viewControllers[controller.itemId] ?: return
        controllers.remove(viewId)
        // An item whose last controller goes away is removed, so notifyViewControllers finds no
        // entry for it.
        if (controllers.isEmpty()) {
            viewControllers.remove(controller.itemId)
        }
    }

    fun notifyViewControllers(itemId: String, payload: Map<*, *>? = null) {
        // The controllers are copied before posting, so registrations made before the posted block
        // runs don't change the list it walks; with none, nothing is posted.
        val controllers = viewControllers[itemId]?.values?.toList().orEmpty()
        if (controllers.isEmpty()) return
        activity.runOnUiThread {
            for (controller in controllers) {
                controller.update(SettingsNativeView.ItemUpdate(payload))
            }
        }
    }

    /**
     * Pending five-second timeouts are not cancelled here; clearing the two in-flight flags makes
     * them return early when they fire.
     */
    fun release() {
        IAPWebStoreHelper.removeListener(this)
        pushNotificationDisposable.dispose()
        locationPermissionDisposable.dispose()
        progressDialog?.close()
        progressDialog = null
        YceUiHelper.hideLoading()
        YceUiHelper.hideDialogs()
        purchaseRefreshing = false
        subscriptionRefreshing = false
        lastBindAccountKey = null
        disposeRowControllers(viewControllers)
        dismissBuyCreditToast()
    }

    private fun syncAltName() {
        // Writes only when altName is null and name is not: altName then takes name's value. A
        // present altName equals the chosen name and returns early.
        val userInfo = YcePreferences.getUserInfo() ?: return
        val name = userInfo.altName ?: userInfo.name ?: return
        if (userInfo.altName == name) return
        YcePreferences.setUserInfo(userInfo.copy(altName = name))
    }

    /**
     * A non-network failure while online is logged to the crash log when present; a no-network
     * failure or offline device shows the network dialog, and the state is pushed either way.
     */
    fun onApiFailureChanged(apiFailure: ApiFailure?) {
        if (apiFailure !is ApiNoNetworkError && NetworkUtils.isNetworkAvailable()) {
            if (apiFailure != null) {
                CrashlyticsLog.INSTANCE.logException(apiFailure)
            }
        } else {
            showNetworkSettingsDialog()
        }
        refreshSettingsState()
    }

    fun onSignInSucceeded(userInfo: YceUserInfo?, signInFreeCredit: Int?) {
        // A null user is ignored.
        if (userInfo == null) return
        refreshSettingsItems()
        // Rows refresh at once and again after the user info loads; the credit row updates after
        // the token loads.
        viewModel.getEternalUserInfo { activity.runOnUiThread { refreshSettingsItems() } }
        viewModel.getUserToken { activity.runOnUiThread { notifyPremiumStatusOnly() } }
        YceUiHelper.showCreditRewardToast(activity, signInFreeCredit, activity.window.decorView)
    }

    /**
     * Two view-model callbacks run on the UI thread: user info refreshes the rows, and the token
     * adds credit updates, an optional reward toast, a buy toast and the bind reminder, then
     * clears the purchase flag.
     */
    private fun showCreditToastFlow(
        previousPayAsYouGoCredits: Int,
        signInFreeCredit: Int? = null,
        shouldShowBuyCreditToast: Boolean = false,
    ) {
        viewModel.getEternalUserInfo {
            activity.runOnUiThread {
                // abortIfCannotShow gets the liveness flag and a block that clears
                // purchaseRefreshing; when it returns true the callback stops.
                if (abortIfCannotShow(isActivityAlive()) { purchaseRefreshing = false }) return@runOnUiThread
                refreshSettingsItems()
            }
        }
        viewModel.getUserToken {
            activity.runOnUiThread {
                if (abortIfCannotShow(isActivityAlive()) { purchaseRefreshing = false }) return@runOnUiThread
                refreshSettingsItems()
                notifyPremiumStatusOnly()
                if (signInFreeCredit != null) {
                    YceUiHelper.showCreditRewardToast(activity, signInFreeCredit, activity.window.decorView)
                }
                // Added credits are the difference from the amount read before the purchase.
                // Example: 10 before and 10 now gives 0, so no buy toast, and the reminder is
                // still offered with 0.
                val addedCredits = CreditManager.getCreditInfo().payAsYouGoAmount - previousPayAsYouGoCredits
                if (shouldShowBuyCreditToast && addedCredits > 0) {
                    showBuyCreditToastDialog(addedCredits, YcePreferences.getUserInfo()?.email)
                }
                showBindAccountReminder(addedCredits)
                purchaseRefreshing = false
            }
        }
    }

    /**
     * Divides the height measured for the screen width by that width, giving a height-to-width
     * ratio. Example: a 1080 px wide screen and a 540 px row give 0.5.
     */
    fun getCreditRatio(itemId: String): Double {
        val density = screenDensityRatio()
        return SettingsNativeView.measureItemHeight(activity, itemId, density.toInt()) / density
    }

    /**
     * Despite its name, returns the screen width in pixels, floored at 1 so the divisions that use
     * it never divide by zero.
     */
    fun screenDensityRatio(): Double =
        activity.resources.displayMetrics.widthPixels.toDouble().coerceAtLeast(1.0)

    /**
     * Takes the first character, strips accents by NFD decomposition and uppercases it; anything
     * outside A to Z gives "#". Example: "Österreich" gives "O", "1st" and an empty label give
     * "#".
     */
    fun getCountryInitial(name: String): String = name.firstOrNull()
        ?.toString()
        ?.let { Normalizer.normalize(it, Normalizer.Form.NFD) }
        ?.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
        ?.firstOrNull()
        ?.uppercaseChar()
        ?.takeIf { it in 'A'..'Z' }
        ?.toString()
        ?: "#"

    /**
     * Maps arguments onto the builder: nativeTitle and nativeDetail become title and description,
     * aspectRatio goes into the sort-order field, and payload into the arguments.
     */
    fun createSettingItem(
        id: String,
        type: String,
        actionId: String,
        nativeTitle: String? = null,
        nativeDetail: String? = null,
        switchValue: Boolean? = null,
        aspectRatio: Double? = null,
        payload: Map<String, Any?>? = null,
        isEnabled: Boolean = true,
    ): PigeonSettings.SettingsItem =
        PigeonSettings.SettingsItem.Builder()
            .setId(id)
            .setType(type)
            .setActionId(actionId)
            .setTitle(nativeTitle)
            .setDescription(nativeDetail)
            .setIsEnabled(isEnabled)
            .setSwitchValue(switchValue)
            .setSortOrder(aspectRatio)
            .setArguments(payload)
            .build()

    fun createPremiumStatusItem(): PigeonSettings.SettingsItem {
        // May start a background upgrade info fetch whose result later updates the native row
        // rather than this item.
        refreshAccountInfo()
        val payload = buildPremiumStatus()
        // With the renew banner the banner's measured height sets the ratio; otherwise the
        // premium_status row height is measured.
        val aspectRatio = if (payload["showRenewBanner"] == true) {
            val density = screenDensityRatio()
            SettingsNativeView.measureRenewBannerHeight(
                activity,
                density.toInt(),
                payload,
            ) / density
        } else {
            getCreditRatio("premium_status")
        }
        return createSettingItem(
            id = "premium_status",
            type = "premium_status",
            actionId = "premium_status",
            aspectRatio = aspectRatio,
            payload = payload,
        )
    }

    /**
     * The switch shows the stored preference, while the payload also carries the system
     * notification permission so the screen can tell the two apart.
     */
    fun createPushNotificationItem(): PigeonSettings.SettingsItem {
        val isAuthorized = PermissionRequest.isNotificationEnabled()
        val isOn = PreferenceHelper.isEventsNotificationStatusOn()
        return createSettingItem(
            id = "push_notifications",
            type = "action",
            actionId = "push_notifications",
            switchValue = isOn,
            payload = mapOf("isAuthorized" to isAuthorized, "isOn" to isOn),
        )
    }

    fun createVideoWatermarkItem(): PigeonSettings.SettingsItem {
        // Without preview support the row is sent with hidden true and no switch value.
        if (!CameraCapabilityHelper.isPreviewSupported()) {
            return createSettingItem(
                "video_watermark",
                "switch",
                "video_watermark",
                payload = mapOf("hidden" to true),
            )
        }
        return createSettingItem(
            "video_watermark",
            "switch",
            "video_watermark",
            switchValue = IAPInfo.getInstance().isFreeTier() || PreferenceHelper.isVideoWatermarkSwitchOn(),
        )
    }

    fun createQualityItem(): PigeonSettings.SettingsItem {
        val selectedQuality = PreferenceHelper.getPhotoQuality()
        // Only SMART_HD is marked hot, and it requires purchase only on the free tier outside
        // China stores.
        val qualityOptions = PhotoQuality.getSupportedQualities().map { quality ->
            mapOf(
                "id" to quality.toString(),
                "title" to activity.getString(quality.titleResId),
                "isHot" to (quality == PhotoQuality.SMART_HD),
                "requiresPurchase" to (
                    quality == PhotoQuality.SMART_HD &&
                        IAPInfo.getInstance().isFreeTier() &&
                        !StoreProvider.CURRENT.isChina()
                    ),
            )
        }
        // Premium counts as unlocked for paid tiers or any China store.
        val isPremiumUnlocked = !IAPInfo.getInstance().isFreeTier() || StoreProvider.CURRENT.isChina()
        return createSettingItem(
            id = "quality",
            type = "action",
            actionId = "quality",
            nativeDetail = activity.getString(selectedQuality.titleResId),
            payload = mapOf(
                "selectedQuality" to selectedQuality.toString(),
                "isPremiumUnlocked" to isPremiumUnlocked,
                "options" to qualityOptions,
            ),
        )
    }

    fun rateUs() {
        // The rated flag is written only when openRatePage returns true.
        if (AppStoreLauncher.openRatePage(activity)) {
            PreferenceHelper.writeBoolean("HAS_RATE_THIS_APP", true)
        }
    }

    fun getCacheSizeText(): String {
        val cacheDir1 = WebViewerActivity.getWebViewCacheDir(activity.applicationContext)
        val cacheDir2 = Globals.getInstance().cacheDir
        val cacheDir3 = Globals.getInstance().externalCacheDir
        // Sums the three cache folders in bytes and shows megabytes with two decimals in the US
        // locale. Example: 5,242,880 bytes gives "5.00MB".
        val cacheSize = FileUtils.getSize(cacheDir1) + FileUtils.getSize(cacheDir2) + FileUtils.getSize(cacheDir3)
        return String.format(Locale.US, "%.2fMB", cacheSize.toDouble() / (1024 * 1024))
    }

    /**
     * Sweeps the cache database, Glide's disk cache and the three folders on the IO scheduler;
     * success closes the indicator, toasts and pushes state, while failure only closes the
     * indicator.
     */
    private fun clearCache() {
        val busySession = activity.showBusyIndicator(0L, 0)
        Single.just(0)
            .subscribeOn(Schedulers.io())
            .map {
                CacheDatabases.getCache().sweepAll()
                Glide.get(ContextProvider.getContext()).clearDiskCache()
                FileUtils.deleteFiles(
                    WebViewerActivity.getWebViewCacheDir(activity.applicationContext),
                    Globals.getInstance().cacheDir,
                    Globals.getInstance().externalCacheDir,
                )
                true
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    busySession.close()
                    activity.showToastMessage(activity.getString(R.string.setting_photo_clear_cached))
                    refreshSettingsState()
                },
                { busySession.close() },
            )
    }

    /**
     * Deletion runs only when the dialog's confirm action fires; the other action does nothing.
     */
    fun deleteAccount() {
        YceDialogHelper.showAlertDialog(
            activity,
            YceAlertDialogType.DeleteAccount,
            { unlinkAccount() },
            { },
        )
    }

    /**
     * Sends the access tokens and the first linked account's id, any of which may be null, then
     * refreshes rows on the UI thread.
     */
    fun unlinkAccount() {
        val userInfo = YcePreferences.getUserInfo()
        val auth = YcePreferences.getUserAuth()
        viewModel.cancelSharingAndDeleteAccount(
            auth?.accessToken,
            userInfo?.accounts?.firstOrNull()?.accId,
            auth?.bcAccessToken,
        ) {
            activity.runOnUiThread { refreshSettingsItems() }
        }
    }

    /**
     * Confirming the dialog runs requestRefreshAfterCredit, which does the sign-out.
     */
    fun signOut() {
        YceDialogHelper.showAlertDialog(
            activity,
            YceAlertDialogType.SignOut,
            { requestRefreshAfterCredit() },
            { },
        )
    }

    fun copyUserId() {
        val signedInUserId = YcePreferences.getUserInfo()?.userId
        val cachedUserId = CreditAccountCache.getCachedUserInfo()?.userId
        // Prefers the signed-in user id over the cached one; with neither, nothing is shown or
        // copied.
        val userId = signedInUserId ?: cachedUserId ?: return
        AdLogger.show(
            ResourceUtils.getString(R.string.setting_user_id_copied_to_clipboard),
        )
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, userId))
    }

    /**
     * Restores through a new IAPUtils. When the result arrives, billing is disposed and the
     * indicator closed; a subscribed user gets a toast and then a subscription sync with the bind
     * flow, others get a billing error and refreshed credit and premium rows.
     */
    fun restorePurchase() {
        val progress = activity.showBusyIndicator(0L, 0)
        val iapUtils = IAPUtils()
        runCatching {
            IAPUtils.initIapUtils(
                {
                    iapUtils.disposeBilling()
                    progress.close()
                    if (IAPInfo.getInstance().isSubscribed()) {
                        IAPUtils.showToastThenRun(
                            { refreshSubscriptionPurchaseState(true) },
                            R.string.restored_successfully,
                        )
                    } else {
                        IAPUtils.showBillingError(6)
                        notifyPremiumStatusOnly()
                        refreshPremiumStatus()
                    }
                },
                iapUtils,
            )
        }.onFailure { error ->
            Log.error("SettingsHostApi", "restore purchase failed", error)
            iapUtils.disposeBilling()
            progress.close()
            creditSyncFailed = true
            refreshSettingsState()
            notifyPremiumStatusOnly()
            refreshPremiumStatus()
        }
    }

    private fun showNetworkSettingsDialog() {
        YceDialogHelper.showNetworkUnavailableDialog(
            activity,
            {
                // The first action reopens the dialog while still offline, so it keeps reappearing
                // until the network returns.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showNetworkSettingsDialog()
                }
            },
            {
                // The second action opens Wi-Fi settings; any failure to start it is ignored.
                runCatching { activity.startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
            },
        )
    }

    /**
     * Also refreshes the cached network flag; the user counts as existing when either the
     * signed-in or the cached user info has an id.
     */
    override fun getSettingsState(): PigeonSettings.SettingsState {
        val userInfo = YcePreferences.getUserInfo()
        val cachedUserInfo = CreditAccountCache.getCachedUserInfo()
        isConnected = NetworkUtils.isNetworkAvailable()
        return PigeonSettings.SettingsState.Builder()
            .setDidCreditSyncFailed(creditSyncFailed)
            .setIsUserLoggedIn(userInfo != null)
            .setIsUserExist(userInfo?.userId != null || cachedUserInfo?.userId != null)
            .setIsNetworkReachable(isConnected)
            .build()
    }

    /**
     * The returned reply ignores both success and error, so handler pushes never report back.
     */
    fun createSettingsStateListener(): PigeonSettings.Reply =
        object : PigeonSettings.Reply {
            override fun success() {}

            override fun error(error: Throwable) {}
        }

    /**
     * Any format or lookup failure yields an empty string.
     */
    fun getLocalizedString(resId: Int, localeCode: String): String = runCatching {
        String.format(ResourceUtils.getString(resId), localeCode)
    }.getOrDefault("")

    private fun openActionUrl(actionUrl: String) {
        ActionUrlHelper.startActivityByActionUrl(actionUrl, activity, Intent(), false)
    }

    private fun onActionUrlError(error: Throwable) {
        Log.warnWithThrowable("SettingsHostApi", "ActionUrlHelper.startActivityByActionUrl failed", error)
        ActionUrlHelper.handleActionUrlError(activity, error, null)
    }

    fun requestRefreshAfterCredit() {
        // Does nothing without stored auth.
        val authInfo = YcePreferences.getUserAuth() ?: return
        val userInfo = YcePreferences.getUserInfo()
        // Google sign-in is judged from the first linked account only; missing tokens are sent as
        // empty strings.
        val isGoogleAccount = userInfo?.accounts?.firstOrNull()?.accType == UserAccType.fGoogle
        viewModel.cancelSharingAndSignOut(
            isGoogleAccount,
            authInfo.refreshToken.orEmpty(),
            authInfo.bcAccessToken.orEmpty(),
        ) {
            activity.runOnUiThread { refreshSettingsItems() }
        }
    }

    /**
     * Sends the settings-changed handler; it is a no-op when settingsApi is null.
     */
    internal fun refreshSettingsState() {
        settingsApi?.setSettingsChangedHandler(createSettingsStateListener())
    }

    /**
     * Decodes on the IO dispatcher, stops on failure or null, stores the bitmap and syncs altName,
     * and uploads only once the view model has published the bitmap.
     */
    fun onAvatarImagePicked(uri: Uri?) {
        if (uri == null) return
        activity.lifecycleScope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                runCatching { decodeAvatarBitmap(uri) }.getOrNull()
            } ?: return@launch
            viewModel.setAvatarBitmap(bitmap)
            syncAltName()
            if (!awaitAvatarBitmapReady()) return@launch
            viewModel.uploadAvatar()
        }
    }

    // Waits up to one second for the view model to publish the picked avatar.
    private suspend fun awaitAvatarBitmapReady(): Boolean {
        // Returns at once when the bitmap is already published.
        if (viewModel.avatarBitmap.value != null) return true
        // The observer removes itself after the first non-null value; a timeout cancels the wait,
        // which also removes it, and yields null, returned as false.
        val ready = withTimeoutOrNull(1000L) {
            suspendCancellableCoroutine<Boolean> { continuation ->
                val observer = object : Observer<Bitmap?> {
                    override fun onChanged(value: Bitmap?) {
                        if (value == null) return
                        viewModel.avatarBitmap.removeObserver(this)
                        if (continuation.isActive) {
                            continuation.resume(true)
                        }
                    }
                }
                viewModel.avatarBitmap.observe(activity, observer)
                continuation.invokeOnCancellation {
                    viewModel.avatarBitmap.removeObserver(observer)
                }
            }
        }
        return ready ?: false
    }

    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size
     * from BitmapUtils for a 960 by 960 target, then the EXIF rotation is applied.
     */
    @Throws(FileNotFoundException::class)
    internal fun decodeAvatarBitmap(uri: Uri): Bitmap? {
        val boundsOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        activity.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, boundsOptions)
        }
        // A stream that can't be opened or isn't a decodable image leaves the size at 0 or less
        // and returns null.
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) return null
        val decodeOptions = BitmapFactory.Options().apply {
            // coerceAtLeast(1) keeps the sample size valid if the helper returns 0 or less.
            inSampleSize = BitmapUtils.calculateInSampleSize(boundsOptions, 960, 960).coerceAtLeast(1)
        }
        val bitmap = activity.contentResolver.openInputStream(uri)?.use { stream ->
            BitmapFactory.decodeStream(stream, null, decodeOptions)
        } ?: return null
        return bitmap.rotated(readExifRotation(uri))
    }

    /**
     * Only the three rotation tags map to degrees; normal, flipped or transposed values, a missing
     * stream and any read failure all give 0.
     */
    fun readExifRotation(uri: Uri): Int = runCatching {
        activity.contentResolver.openInputStream(uri)?.use { stream ->
            when (ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } ?: 0
    }.getOrDefault(0)

    fun Bitmap.rotated(rotationDegrees: Int): Bitmap {
        // Multiples of 360, including 0, return the same bitmap. Example: 90 rotates a 400 by 300
        // bitmap into 300 by 400.
        if (rotationDegrees % 360 == 0) return this
        val matrix = Matrix()
        matrix.setRotate(rotationDegrees.toFloat())
        val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        // The source is recycled only when a new bitmap was created, so a returned source is never
        // recycled.
        if (rotatedBitmap != this) {
            recycle()
        }
        return rotatedBitmap
    }

    /**
     * Listener for the subscription bind flow's sheet: a user goes to onSignInSucceeded with the
     * free credit from cloud settings; a missing user goes to onApiFailureChanged.
     */
    private fun createSignUpCallback() = object : BottomSheetSignUpFragment.SignUpListener {
        override fun onSignInResult(userInfo: YceUserInfo?, apiFailure: ApiFailure?, isSignUp: Boolean) {
            if (userInfo != null) {
                onSignInSucceeded(userInfo, CloudSettingsHelper.getSignInFreeCreditConfig()?.sign_in_free_credit)
            } else {
                onApiFailureChanged(apiFailure)
            }
        }

        override fun onSignedIn(userInfo: YceUserInfo?, isSignUp: Boolean) {
            onSignInSucceeded(userInfo, CloudSettingsHelper.getSignInFreeCreditConfig()?.sign_in_free_credit)
        }
    }

    /**
     * Listener for a sheet opened after a credit purchase; failures and null users end the
     * purchase sync by clearing its flag, while a signed-in user continues to the credit toast
     * flow with the buy toast on.
     */
    private fun createSignUpCallbackFor(
        previousPayAsYouGoCredits: Int,
        signInFreeCredit: Int?,
    ) = object : BottomSheetSignUpFragment.SignUpListener {
        override fun onSignInResult(userInfo: YceUserInfo?, apiFailure: ApiFailure?, isSignUp: Boolean) {
            if (apiFailure != null) {
                apiFailure.logFailure("SettingsHostApi")
                purchaseRefreshing = false
            } else if (userInfo != null) {
                showCreditToastFlow(previousPayAsYouGoCredits, signInFreeCredit, true)
            }
        }

        override fun onSignedIn(userInfo: YceUserInfo?, isSignUp: Boolean) {
            if (userInfo != null) {
                showCreditToastFlow(previousPayAsYouGoCredits, signInFreeCredit, true)
            } else {
                purchaseRefreshing = false
            }
        }
    }

    companion object
}
