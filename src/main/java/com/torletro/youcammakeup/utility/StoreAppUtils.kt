package com.torletro.youcammakeup.utility

import android.app.Activity
import android.content.DialogInterface
import android.os.Process
import android.text.format.DateUtils
import app.context.PfCommon
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.setting.StoreProvider
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.android.PackageUtils
import java.util.concurrent.atomic.AtomicBoolean
import w.dialogs.AlertDialog

object StoreAppUtils {

    /**
     * Whether lastRequestTime is unset or not from today.
     */
    @JvmStatic
    fun isNotToday(lastRequestTime: Long): Boolean {
        val now = System.currentTimeMillis()
        // A time in the future counts as today, so the request is not repeated.
        return lastRequestTime <= 0 || (now > lastRequestTime && !DateUtils.isToday(lastRequestTime))
    }

    @JvmStatic
    fun isStoreRatingEligible(): Boolean {
        return !StoreProvider.CURRENT.isChina && isInstalledFromPlayStore
    }

    /**
     * @param lastRequestTime any time stamp
     * @param expiredTime How old is the date?
     */
    @JvmStatic
    fun isRequestExpired(lastRequestTime: Long, expiredTime: Long): Boolean {
        val now = System.currentTimeMillis()
        // Unset or future times count as expired, so a wrong clock never blocks a request forever.
        return if (lastRequestTime <= 0 || now <= lastRequestTime) {
            true
        } else now - lastRequestTime >= expiredTime
    }

    @JvmStatic
    fun isChinaStoreApp(): Boolean {
        return StoreProvider.CURRENT.isChina && PackageUtils.isYmk()
    }

    @JvmStatic
    fun showForceExitDialog(activity: Activity, message: String?) {
        AlertDialog.ThemedBuilder(activity)
            .setNoTitleStyle()
            .setPositiveButton(R.string.dialog_Ok) { di: DialogInterface, i: Int -> forceExit(activity, di, i) }
            .setMessage(message)
            .show()
    }

    @JvmStatic
    fun forceExit(activity: Activity, di: DialogInterface?, i: Int) {
        // All activities are finished before the process is killed.
        Globals.finishAllActivity()
        activity.finish()
        Process.killProcess(Process.myPid())
        try {
            // stop thread execution to prevent unexpected status
            Thread.sleep(30_000)
        } catch (e: InterruptedException) {
            // The expected behavior
        }

        // This line should NOT be reached because the above line should kill the whole process
        throw AssertionError(
            "Must not be here because the above should kill this process!"
        )
    }

    @get:Synchronized
    val isInstalledFromPlayStore: Boolean
        get() {
            if (playStoreCache == null) {
                try {
                    playStoreCache = AtomicBoolean(
                        PackageUtils.isPackageEnabled(
                            PfCommon.getContext(),
                            "com.android.vending"
                        )
                    )
                } catch (ignore: Exception) {
                    // Intentional
                    playStoreCache = AtomicBoolean(false)
                } finally {
                    // Any Throwable that is not an Exception skips the catch, so the cache is set
                    // to false here; the Throwable still propagates, and later calls return false.
                    if (playStoreCache == null) { // in case a non-Exception throwable was thrown
                        playStoreCache = AtomicBoolean(false)
                    }
                }
            }
            return playStoreCache!!.get()
        }

    /**
     * Cached result of whether the Play Store package is enabled.
     */
    private var playStoreCache: AtomicBoolean? = null
}
