/*
 * Holds the app's consent-management state in one process-wide object: a lazily created UMP
 * ConsentInformation, four atomic flags and a LiveData for observers. requestConsentForm starts
 * the consent info update. On success the callback sets consentInfoUpdated and posts true to
 * consentState; errors are only logged. updateGdprState refreshes the GDPR flag, which both gate
 * properties read. shouldRequestConsent holds only until the update succeeds, canShowConsentForm
 * only after it, and showConsentForm then asks UMP to load and show the form, releasing
 * formShowing when its callback fires.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.context.PfCommon
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.lanvaria.magicads.LocalAds
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import app.ui.AdLogger
import com.google.android.ump.UserMessagingPlatform
import java.util.concurrent.atomic.AtomicBoolean
import w.utility.GDPRUtils

/**
 * CMP related helper class.
 */
object CmpUtils {

    private val LOG_TAG = "CmpUtils"

    /**
     * Provide a [ConsentInformation] singleton instance.
     */
    val consentInformation = lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED)
    {
        // Created on first access only; SYNCHRONIZED mode makes concurrent first callers share one
        // instance.
        createConsentInformation()
    }
    /**
     * Written only by updateGdprState; while true, both shouldRequestConsent and
     * canShowConsentForm are false.
     */
    private val gdprRequired = AtomicBoolean(false)
    /**
     * Becomes true once an update succeeds and nothing here clears it, not even resetConsent, so
     * shouldRequestConsent stays false afterwards.
     */
    private val consentInfoUpdated = AtomicBoolean(false)
    /**
     * Claimed by canShowConsentForm and released by logFormError when the form callback runs.
     */
    private val formShowing = AtomicBoolean(false)
    private val consentBlocked = AtomicBoolean(false)

    /**
     * Observe this to be notified when [shouldRequestConsent] state has changed.
     */
    val consentState = MutableLiveData<Boolean>(false)

    /**
     * Callbacks for the consent info update and the consent form loading.
     */
    private fun onConsentInfoSuccess() = markConsentInfoUpdated()
    private fun onConsentInfoError(e: FormError) = logConsentInfoError(e)
    private fun onFormLoadError(e: FormError?) = logFormError(e)

    private fun createConsentInformation() = UserMessagingPlatform.getConsentInformation(PfCommon.getContext())

    private fun logFormError(e: FormError?) {
        if (e != null) {
            "[CMP] Load and show content error, ${e.getErrorCode()}: ${e.getMessage()}".let {
                Log.warn(LOG_TAG, it)
                AdLogger.log(it)
            }
        }
        // Runs whether or not an error is passed, so a later canShowConsentForm check can claim
        // the flag again.
        formShowing.set(false)
    }

    private fun markConsentInfoUpdated() {
        Log.debug(LOG_TAG, "ConsentInformation.requestConsentInfoUpdate() success.")
        consentInfoUpdated.set(true)
        // postValue can be called from any thread; observers receive the value on the main thread.
        consentState.postValue(true)
    }

    private fun logConsentInfoError(e: FormError) {
        "ConsentInformation.requestConsentInfoUpdate() error, ${e.getErrorCode()}: ${e.getMessage()}".let {
            Log.warn(LOG_TAG, it)
            AdLogger.log(it)
        }
    }

    /**
     * Must run before the gate properties are read; until then gdprRequired keeps its initial
     * false.
     */
    fun updateGdprState() = gdprRequired.set(GDPRUtils.needsDialog())

    val shouldRequestConsent: Boolean get() =
        !consentInfoUpdated.get() &&
        !gdprRequired.get() &&
        !consentBlocked.get() &&
        !PackageUtils.isNotGooglePlay()

    /**
     * Reading this has a side effect. Because && short-circuits, getAndSet runs only when the
     * earlier checks pass, and it then claims formShowing. A second read therefore returns false
     * until logFormError releases the flag.
     */
    val canShowConsentForm: Boolean get() =
        consentInfoUpdated.get() &&
        !gdprRequired.get() &&
        !consentBlocked.get() &&            // Check if consent is blocked.
        IAPInfo.getInstance().isFreeTier &&
        !formShowing.getAndSet(true) &&     // Allow one consent form to be shown only.
        !PackageUtils.isNotGooglePlay()

    fun showConsentForm(activity: Activity) {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { onFormLoadError(it) }
    }

    /**
     * Requests the consent info update, whose result [consentState] reports, and the consent form
     * through [LocalAds].
     */
    fun requestConsentForm(activity: Activity): Boolean {
        // The update's outcome arrives only through these callbacks; the Boolean returned comes
        // solely from LocalAds.requestConsent.
        getConsentInformation().requestConsentInfoUpdate(activity, ConsentRequestParameters.Builder().build(),
            { onConsentInfoSuccess() }, { onConsentInfoError(it) })
        return LocalAds.requestConsent(activity)
    }

    /**
     * Reset consent status: [ConsentInformation.reset].
     */
    fun resetConsent() = getConsentInformation().reset()

    /**
     * The first call goes through the lazy delegate and creates the instance.
     */
    fun getConsentInformation(): ConsentInformation = consentInformation.value

    /**
     * Observe [consentState] to be notified when [shouldRequestConsent] is updated.
     */
    fun observeConsentState(lifeCycleOwner: LifecycleOwner, observer: Observer<Boolean>) =
        consentState.observe(lifeCycleOwner, observer)

}
