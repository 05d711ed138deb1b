/*
 * Checks the Play Store for an app update through one shared AppUpdateManager and starts the
 * immediate update flow. checkUpdate fetches the update info asynchronously, keeps it, and reports
 * through UpdateCallback whether an immediate update can start. startUpdateFlow then reuses that
 * kept info, so it needs an earlier successful check. checkUpdateWhenResume fetches fresh info on
 * its own and restarts the flow for an update already in progress. Flow results reach the activity
 * under the single request code.
 */
package com.pf.common.utility

import android.app.Activity
import app.context.PfCommon
import com.torletro.youcammakeup.unit.InAppUpdateUnit
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory

object InAppUpdateHelper {
    private const val REQUEST_CODE = 10035
    private const val TAG = "InAppUpdateUnit"
    val unit = InAppUpdateUnit()
    private val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(PfCommon.getContext())
    /**
     * Set only in checkUpdate's success listener, so reading it in startUpdateFlow before that
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var appUpdateInfo: AppUpdateInfo

    fun checkUpdateWhenResume(activity: Activity) {
        Log.debug(TAG, "checkAndUpdateWhenResume")

        appUpdateManager.appUpdateInfo.addOnSuccessListener {
            Log.debug(TAG, "checkAndUpdateWhenResume onSuccess, appUpdateInfo: ${it.updateAvailability()}")
            // 3: an update that was started earlier is still in progress
            if (it.updateAvailability() == 3) {
                appUpdateManager.startUpdateFlowForResult(
                    it,
                    1, // immediate update
                    activity,
                    REQUEST_CODE
                )
            }
        }
    }

    fun checkUpdate(callback: UpdateCallback) {
        Log.debug(TAG, "checkUpdate")

        appUpdateManager.appUpdateInfo
            .addOnSuccessListener {
                Log.debug(TAG, "checkUpdate onSuccess, appUpdateInfo: ${it.updateAvailability()}")
                appUpdateInfo = it

                // 2: an update is available; 1: immediate update
                if (it.updateAvailability() == 2
                    && it.isUpdateTypeAllowed(1)
                ) {
                    Log.debug(TAG, "allow to update. available version code: ${it.availableVersionCode()}")
                    callback.onUpdateAvailable()
                } else {
                    Log.debug(TAG, "no update. available version code: ${it.availableVersionCode()}")
                    callback.onNoUpdate()
                }
            }
            .addOnFailureListener {
                Log.errorWithThrowable(TAG, "checkUpdate onFailure", it)
                // A failed lookup is reported as no update, so the caller gets exactly one of the
                // two callbacks on either path.
                callback.onNoUpdate()
            }
    }

    fun startUpdateFlow(activity: Activity) {
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            1, // immediate update
            activity,
            REQUEST_CODE
        )
    }

    interface UpdateCallback {
        fun onUpdateAvailable()
        fun onNoUpdate()
    }
}
