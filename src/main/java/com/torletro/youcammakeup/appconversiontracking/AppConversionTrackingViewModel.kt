/*
 * Sends a first_open app conversion event with an HTTP GET and exposes the outcome as LiveData.
 * postConversionTracking launches in viewModelScope and sets LOADING. fetchServerResponse then
 * moves to the IO dispatcher, builds the query parameters (including the advertising ID from
 * fetchAdvertisingIdInfo) and runs the request through NetTask and ServerResponseParser. A parsed
 * response is stored in conversionResponse and the status becomes DONE, while a null result sets
 * ERROR. The LiveData writes happen back on the launching coroutine's main context, so assigning
 * value directly is allowed.
 */
package com.torletro.youcammakeup.appconversiontracking

import android.app.Application
import android.text.format.DateUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.data.appconversiontracking.ConversionTrackingResponse
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.pf.common.utility.HttpRequest
import com.pf.common.utility.Log
import com.pf.common.utility.NetTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ViewModel class for App Conversion Tracking
 */

class AppConversionTrackingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The Application context outlives any Activity, and it is what the advertising-ID lookup
     * receives.
     */
    private val applicationContext = getApplication<Application>().applicationContext

    private val apiStatus = MutableLiveData<AppConversionTrackingApiStatus>()

    /**
     * Conversion Tracking API response
     */
    private val conversionResponse =
        MutableLiveData<ConversionTrackingResponse>().apply { value = ConversionTrackingResponse() }
    /**
     * This is a read-only view. The backing LiveData starts with a default
     * ConversionTrackingResponse, so observers get a non-null value before the first request
     * finishes.
     */
    val getConversionResponse: LiveData<ConversionTrackingResponse>
        get() = conversionResponse
    private val errorMessage = MutableLiveData<String>()

    /**
     * This is only called inside fetchServerResponse's IO block. On failure it logs and returns a
     * fallback Info with limit-ad-tracking set, so the request still goes out and reports lat as
     * "1".
     */
    private suspend fun fetchAdvertisingIdInfo(): AdvertisingIdClient.Info {
        return try {
            // Blocking call; the caller runs it on the IO dispatcher.
            AdvertisingIdClient.getAdvertisingIdInfo(applicationContext)
        } catch (e: Exception) {
            Log.errorWithThrowable(TAG, "getAdvertisingIdInfo failed", e)
            AdvertisingIdClient.Info("", true)
        }
    }

    /**
     * Returns null both when building or running the request throws and when ServerResponseParser
     * rejects the reply, so callers cannot tell the two apart.
     */
    private suspend fun fetchServerResponse(): ConversionTrackingResponse? {
        return withContext(Dispatchers.IO) {
            try {
                HttpRequest("https://www.googleadservices.com/pagead/conversion/app/1.0").also {
                    it.addParam("dev_token", "YOUR_DEV_TOKEN")
                    it.addParam("link_id", "YOUR_LINK_ID")
                    it.addParam("app_event_type", "first_open")
                    val adInfo = fetchAdvertisingIdInfo()
                    it.addParam("rdid", adInfo.id)
                    it.addParam("id_type", "advertisingid")
                    // The lat flag follows the user's limit-ad-tracking setting: "1" when it is
                    // on, otherwise "0".
                    it.addParam("lat", if (adInfo.isLimitAdTrackingEnabled) "1" else "0")
                    val appVersion = Globals.getAppVersion()
                    it.addParam("app_version", appVersion)
                    it.addParam("os_version", android.os.Build.VERSION.RELEASE)
                    it.addParam("sdk_version", appVersion)
                    // The timestamp is whole seconds, truncated by integer division. For example,
                    // 5500 ms becomes "5".
                    it.addParam(
                        "timestamp",
                        System.currentTimeMillis()
                            .div(DateUtils.SECOND_IN_MILLIS).toString()
                    )
                }
                    .run { NetTask.runGet().execute(this).then(ServerResponseParser()).getResult() }
            } catch (e: Exception) {
                Log.error(TAG, e.toString())
                null
            }
        }
    }

    /**
     *  Get the Conversion Tracking API status (LOADING, ERROR,DONE).
     */
    val getApiStatus: LiveData<AppConversionTrackingApiStatus>
        get() = apiStatus

    /**
     * Sends a get request and sets the [AppConversionTrackingApiStatus]
     */
    fun postConversionTracking(): Job =
        viewModelScope.launch {
            // LOADING is set on the main thread before the network call starts, so observers can
            // show progress during the suspension.
            apiStatus.value = AppConversionTrackingApiStatus.LOADING
            try {
                // A null from fetchServerResponse takes the run branch and sets ERROR with a fixed
                // message. Only a non-null response replaces conversionResponse.
                fetchServerResponse()?.let {
                    conversionResponse.value = it
                    apiStatus.value = AppConversionTrackingApiStatus.DONE
                } ?: run {
                    apiStatus.value = AppConversionTrackingApiStatus.ERROR
                    errorMessage.value = "Response is null"
                }
            } catch (e: Exception) {
                apiStatus.value = AppConversionTrackingApiStatus.ERROR
                errorMessage.value = e.message
                Log.error(TAG, e.toString())
            }
        }

    companion object {
        private const val TAG = "AppConversionTrackingViewModel"
    }
}
