/*
 * Static accessors for ibon settings. URL state lives in PreferenceHelper, and the download work
 * is delegated to IbonRequests. The JvmStatic and JvmName annotations keep Java call sites such as
 * getIbonHtmlPackUrl() and hasIbonUrl() working.
 */
package com.torletro.youcammakeup.utility

import android.text.TextUtils
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests.IbonRequests
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import io.reactivex.Single
import java.io.File

class IbonManager {
    companion object {

        @JvmStatic
        fun fetchCollages(): Single<MutableList<File>> {
            return IbonRequests.downloadCollages()
        }

        // Always emits an empty page.
        @JvmStatic
        fun fetchIbonPage(url: String): Single<String> {
            return Single.just("")
        }

        @get:JvmName("getIbonHtmlPackUrl")
        @JvmStatic
        val ibonHtmlPackUrl2: String
            get() {
                return PreferenceHelper.getIbonHtmlPackUrl()
            }

        /**
         * Yields "" when no HTML URL is stored, so callers never get the raw preference value in
         * that case.
         */
        @JvmStatic
        val ibonDownloadUrl: String
            get() {
                return if (hasIbonUrl) PreferenceHelper.getIbonHtmlUrl() else ""
            }


        /**
         * Only checks that an HTML URL is stored, exactly like hasIbonUrl. It does not look at
         * files.
         */
        @JvmStatic
        val isIbonDownloaded: Boolean
            get() {
                return hasIbonUrl
            }

        @get:JvmName("hasIbonUrl")
        @JvmStatic
        val hasIbonUrl: Boolean
            get() {
                return !TextUtils.isEmpty(PreferenceHelper.getIbonHtmlUrl())
            }


        @JvmStatic
        fun clearIbonPreferences() {
            PreferenceHelper.clearIbonHtmlPackUrl()
            PreferenceHelper.clearIbonHtmlUrl()
        }

        @JvmStatic
        fun fetchIbonSetting(): Single<Boolean> {
            return IbonRequests.requestIbonSetting()
        }
    }
}
