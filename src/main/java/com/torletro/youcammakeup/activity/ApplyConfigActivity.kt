/*
 * Fetches a JSON test configuration over the network, shows its values, writes them into the
 * shared TestConfigHelper singleton and BcLib, and reports whether the result took effect.
 * onCreate chains the steps with RxJava. It first fills the labels from the current settings on
 * the main thread. On an io thread it clears caches and resets GDPR consent when online. Back on
 * the main thread it downloads the config on io, then shows, applies and verifies it on the main
 * thread.
 */
package com.torletro.youcammakeup.activity

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.torletro.beautycircle.BcLib
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider
import com.torletro.youcammakeup.utility.CacheCleaner
import com.google.common.util.concurrent.Uninterruptibles
import com.google.gson.annotations.SerializedName
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.gson.Gsonlizable
import com.pf.common.network.NetworkTaskManager
import com.pf.common.network.RequestResponseTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import app.network.response.GsonBaseResponse
import java.util.Base64
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import rx.Observers
import com.google.gson.reflect.TypeToken as TypeHolder
import w.utility.GDPRUtils

/**
 * Screen that applies the downloaded configuration; its view fields resolve lazily on first
 * access, which happens only after setContentView in onCreate.
 */
class ApplyConfigActivity : BaseFragmentActivity() {
    private val titleView: TextView by lazy { findViewById(R.id.titleTextView) }
    private val iapTestModeView: TextView by lazy { findViewById(R.id.IAPTestModeTextView) }
    private val testServerView: TextView by lazy { findViewById(R.id.isTestServerTextView) }
    private val bcServerView: TextView by lazy { findViewById(R.id.BCServerTextView) }
    private val enablePhotoReplaceCameraView: TextView by lazy { findViewById(R.id.enablePhotoReplaceCameraTextView) }
    private val enableScreenshotView: TextView by lazy { findViewById(R.id.enableScreenshotTextView) }
    private val enableWebContentDebugView: TextView by lazy { findViewById(R.id.enableWebContentDebugTextView) }
    private val useLobbyRegroupingView: TextView by lazy { findViewById(R.id.useLobbyRegroupingLayout) }
    private val statusPanelView: TextView by lazy { findViewById(R.id.statuspanel) }

    @SuppressLint("SetTextI18n")
    private fun updateConfigLabels() {
        titleView.text = "Config Applier"
        val testConfigHelper = TestConfigHelper.getInstance()
        iapTestModeView.text = testConfigHelper.isEnableIapTestMode.toString()
        testServerView.text = testConfigHelper.isUseTestServer.toString()
        bcServerView.text = BcLib.getServerMode()
        enablePhotoReplaceCameraView.text = testConfigHelper.isPhotoReplaceCamera.toString()
        enableScreenshotView.text = testConfigHelper.isEnableScreenshot.toString()
        enableWebContentDebugView.text = testConfigHelper.isWebContentDebug.toString()
        statusPanelView.text = "Checking nextwork ..."
    }

    /**
     * A null field leaves its setting unchanged, so a config file may carry only some keys.
     */
    private fun applyConfig(configValueWrapper: ConfigValues) {
        val testConfigHelper = TestConfigHelper.getInstance()
        configValueWrapper.iapTestMode?.let {value ->
            testConfigHelper.isEnableIapTestMode = value
            testConfigHelper.isEnableIapFakePro = value
            testConfigHelper.isEnableIapFakeSubscribe = value
        }
        configValueWrapper.isTestServer?.let {value ->
            testConfigHelper.isUseTestServer = value
        }
        // Passed unconditionally, so a file without "BCServer" hands null to BcLib.
        BcLib.setServerMode(configValueWrapper.bcServer)
        configValueWrapper.enablePhotoReplaceCamera?.let {value ->
            testConfigHelper.isPhotoReplaceCamera = value
        }
        configValueWrapper.enableScreenshot?.let {value ->
            testConfigHelper.isEnableScreenshot = value
        }
        configValueWrapper.enableWebContentDebug?.let {value ->
            testConfigHelper.isWebContentDebug= value
        }
        // Called last, after every field has been assigned.
        testConfigHelper.apply()
    }

    /**
     * Compares nullable file values with the live settings, so an omitted key fails the check. For
     * example, no "enableScreenshot" key gives null, which never equals true or false, and the
     * status shows "FAIL" even though applyConfig skipped that field.
     */
    private fun matchesCurrentConfig(configValueWrapper: ConfigValues): Boolean {
        val testConfigHelper = TestConfigHelper.getInstance()
        return (testConfigHelper.isEnableIapTestMode == configValueWrapper.iapTestMode &&
                testConfigHelper.isUseTestServer == configValueWrapper.isTestServer &&
                BcLib.getServerMode() == configValueWrapper.bcServer &&
                testConfigHelper.isPhotoReplaceCamera == configValueWrapper.enablePhotoReplaceCamera &&
                testConfigHelper.isEnableScreenshot == configValueWrapper.enableScreenshot &&
                testConfigHelper.isWebContentDebug == configValueWrapper.enableWebContentDebug)
    }

    /**
     * Blocks the calling thread until the download finishes; onCreate calls it only inside
     * Single.fromCallable on Schedulers.io().
     */
    private fun loadConfig(
        fileName: String?
    ): ConfigValues {
        val encoder = Base64.getDecoder()
        // The Base64 resource string decodes to the URL prefix, and the file name is appended
        // directly after it.
        val jsonUrlPrefix = String(encoder.decode(ResourceUtils.getString(R.string.qa_apply_config)), Charsets.UTF_8)

        val jsonUrlBuilder = StringBuilder()
        jsonUrlBuilder.append(jsonUrlPrefix)
        // TextUtils.isEmpty treats both null and "" as missing, so either case falls back to the
        // default file name.
        if (TextUtils.isEmpty(fileName)) {
            jsonUrlBuilder.append("YMK_UI_config.json")
        } else {
            jsonUrlBuilder.append(fileName)
        }
        // The request is queued at high priority on the shared network task manager, and the Gson
        // converter parses the body into ConfigValues.
        val futureTask =
            RequestResponseTask.Builder<ConfigValues>(
                { HttpRequest(jsonUrlBuilder.toString()) },
                ResponseConverter.GsonConverter(
                    GsonBaseResponse.GSON,
                    ConfigTypeToken()
                )
            )
                .withPriority(NetworkTaskManager.TaskPriority.HIGH)
                .addHeader("Cache-Control", "no-cache")
                .enqueue(NetworkTaskManagerProvider.getNetworkTaskManager(), Schedulers.io())
        // A response without a parsed body throws here, which turns the Single into an error and
        // skips the display and apply steps.
        val configValue = Uninterruptibles.getUninterruptibly(futureTask.toFuture()).body ?: throw NullPointerException()
        return configValue
    }

    /**
     * Nullable Booleans print as "null" when a key is absent, and useLobbyRegroupingLayout is
     * displayed here only.
     */
    private fun showConfigValues(configValueWrapper: ConfigValues) {
        iapTestModeView.text = configValueWrapper.iapTestMode.toString()
        testServerView.text = configValueWrapper.isTestServer.toString()
        bcServerView.text = configValueWrapper.bcServer
        enablePhotoReplaceCameraView.text = configValueWrapper.enablePhotoReplaceCamera.toString()
        enableScreenshotView.text = configValueWrapper.enableScreenshot.toString()
        enableWebContentDebugView.text = configValueWrapper.enableWebContentDebug.toString()
        useLobbyRegroupingView.text = configValueWrapper.useLobbyRegroupingLayout.toString()
    }

    /**
     * A null network or null capabilities fall through to false, and only cellular, Wi-Fi or
     * Ethernet transports count as connected.
     */
    private fun isNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        return if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true ||
                capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) == true) {
            Log.debug("ApplyConfigActivity", "network connected.")
            true
        } else {
            Log.warn("ApplyConfigActivity", "network disconnected.")
            false
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_config)
        val activity = this
        // Runs on the main thread because it touches views.
        Completable.fromAction {
            updateConfigLabels()
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .andThen(Completable.fromAction {
                if (isNetworkConnected(activity)) {
                    CacheCleaner.clear()
                    GDPRUtils.setGdprAgreed(false)
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .andThen(Completable.defer {
                if (isNetworkConnected(activity)) {
                    statusPanelView.text = "Ready"
                    // The optional "fileName" intent extra selects the config file.
                    Single.fromCallable { loadConfig(intent.getStringExtra("fileName")) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .flatMapCompletable { configValueWrapper ->
                            Completable.fromAction {
                                showConfigValues(configValueWrapper)
                                // Runs after showConfigValues, so the screen shows the file's
                                // values whether or not they match afterwards.
                                applyConfig(configValueWrapper)
                                statusPanelView.text = if (matchesCurrentConfig(configValueWrapper)) "SUCCESS" else "FAIL"
                            }
                        }
                } else {
                    statusPanelView.text = "Network Connection Fail"
                    // Completes without loading anything, so the chain ends with only the failure
                    // message shown.
                    Completable.complete()
                }
            })
        .subscribe(Observers.completableObserver<Any>())
    }

    companion object

    /**
     * Subclassing the token captures the generic ConfigValues type for the Gson converter.
     */
    private class ConfigTypeToken : TypeHolder<ConfigValues>()

    @Gsonlizable
    class ConfigValues {
        @SerializedName("IAPTestMode")
        var iapTestMode: Boolean? = null
            private set
        var isTestServer: Boolean? = null
            private set
        @SerializedName("BCServer")
        var bcServer: String? = null
            private set
        /**
         * The JSON key must be spelled exactly as written here for this field to be filled.
         */
        @SerializedName("enablePhotorRplaceCamera")
        var enablePhotoReplaceCamera: Boolean? = null
            private set
        var enableScreenshot: Boolean? = null
            private set
        var enableWebContentDebug: Boolean? = null
            private set
        /**
         * Shown on screen, but neither applied nor compared.
         */
        var useLobbyRegroupingLayout: Boolean? = null
            private set
    }
}
