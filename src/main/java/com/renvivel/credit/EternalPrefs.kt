/*
 * Keeps the account and user info as JSON strings in a SharedPreferences file separated by test or
 * production linkage. Account info is also copied to YceAccountStore on save. That store is the
 * fallback when the stored account string is empty or cannot be parsed. User info has no fallback
 * and reads as null instead.
 */
package com.renvivel.credit

import yce.account.YceAccountStore
import android.content.SharedPreferences
import com.google.gson.Gson
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.Log
import com.pf.common.utility.ModelPathDecoders
import app.context.PfCommon

object EternalPrefs {
    /**
     * Fixed when the object is first initialized, so later changes to isBcLinked() do not switch
     * files.
     */
    private val prefsName: String =
        PfCommon.getContext().packageName + "_" + (if (YceApiRepositoryUtils.isBcLinked()) "test" else "production") + "_ETERNAL_PREF"
    // The lazy property's JVM getter would clash with getPrefsHelper() below.
    @get:JvmName("lazyPrefsHelper")
    private val prefsHelper: ModelPathDecoders by lazy {
        ModelPathDecoders(PfCommon.getContext(), getPrefsName(), 0)
    }

    private fun getPrefsHelper(): ModelPathDecoders {
        return prefsHelper
    }

    private fun getPrefsName(): String {
        return prefsName
    }

    internal fun getPrefs(): SharedPreferences {
        return getPrefsHelper()
    }

    internal fun getEternalAccountInfo(): EternalAccountInfo? {
        val accountInfoJson = getPrefs().getString("KEY_ETERNAL_ACCOUNT_INFO", "")
        if (accountInfoJson.isNullOrEmpty()) {
            return YceAccountStore.getEternalAccountInfo2()
        } else {
            try {
                val result = Gson().fromJson(accountInfoJson, EternalAccountInfo::class.java)
                return result
            } catch (ex: Exception) {
                Log.wtfFromThrowable("EternalPref", ex)
            }
        }
        return YceAccountStore.getEternalAccountInfo2()
    }

    fun getEternalUserInfo(): YceUserInfo? {
        val userInfoJson = getPrefs().getString("KEY_ETERNAL_USER_INFO", "")
        if (userInfoJson.isNullOrEmpty()) {
            return null
        } else {
            try {
                return Gson().fromJson(userInfoJson, YceUserInfo::class.java)

            } catch (ex: Exception) {
                Log.wtfFromThrowable("EternalPref", ex)
            }
        }
        return null
    }

    /**
     * The string is written to the prefs before it is parsed. Malformed JSON therefore makes the
     * Gson call throw after the write, and YceAccountStore is not updated.
     */
    fun saveEternalAccountInfo(eternalAccountInfoJsonString: String) {
        Log.debug("CreditApiRepositoryUtils", "saveEternalAccountInfo")
        getPrefs()
            .edit()
            .putString("KEY_ETERNAL_ACCOUNT_INFO", eternalAccountInfoJsonString)
            .apply()

        YceAccountStore.setEternalAccountInfo(Gson().fromJson(eternalAccountInfoJsonString, EternalAccountInfo::class.java))
    }

    /**
     * Stored without parsing, so unreadable JSON only shows up later, when getEternalUserInfo logs
     * it and returns null.
     */
    fun saveEternalUserInfo(eternalUserInfoJsonString: String) {
        getPrefs()
                .edit()
                .putString("KEY_ETERNAL_USER_INFO", eternalUserInfoJsonString)
                .apply()
    }
}
