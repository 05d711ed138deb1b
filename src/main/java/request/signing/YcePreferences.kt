/*
 * Keeps YCE account state (first-run flag, device registration, account sharing, sign-in, order
 * id, user auth and user info with a credential expiry) in one preference store, and copies most
 * of these writes into a YceAccountInfo held by YceAccountStore. Each setter writes its preference
 * key first, then either copies the current account info with that one field changed or creates a
 * new YceAccountInfo holding only that field. Getters read the preference first and use the
 * account info as a fallback. Boolean getters OR the two sources. Auth and info fall back when
 * their stored JSON is empty or fails to parse.
 */
package request.signing

import app.context.PfCommon
import com.google.gson.Gson
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.YceAccountInfo
import com.renvivel.yce.model.YceUserAuth
import com.renvivel.yce.model.YceUserInfo
import com.pf.common.utility.ModelPathDecoders
import com.pf.common.utility.Log
import yce.account.YceAccountStore
import java.util.concurrent.TimeUnit

/**
 * The constructor is private, so the companion functions reach the store only through the single
 * instance held by PrefsHolder.
 */
class YcePreferences private constructor(prefName: String) :
    ModelPathDecoders(prefName) {
    object PrefNameHolder {
        /**
         * Built once, when PrefNameHolder is first used. For package "a.b" with isBcLinked() true,
         * the name is "a.b_test_YCE_PREF_KEY". Test and production therefore keep separate stores.
         */
        private val PREF_NAME: String =
            PfCommon.getContext().packageName + "_" + (if (YceApiRepositoryUtils.isBcLinked()) "test" else "production") + "_" + "YCE_PREF_KEY"

        fun getPrefName(): String {
            return PREF_NAME
        }
    }

    object PrefsHolder {
        /**
         * Kotlin creates this object on first access, so the store opens the first time a
         * companion function needs it.
         */
        private val shared: YcePreferences = YcePreferences(PrefNameHolder.getPrefName())

        fun getShared(): YcePreferences {
            return shared
        }
    }

    /**
     * Access to the YCE preferences; values not found there fall back to the stored YceAccountInfo
     */
    companion object store {

        /** Whether the sign-in dialog shows earned credits: no stored credit-feature flag stands, so off. */
        @JvmStatic
        fun isCreditFeatureEnabled(): Boolean = false

        /** Whether the sign-in free credit was claimed: no stored claim flag stands, so it counts as claimed (none offered). */
        @JvmStatic
        fun isFreeCreditClaimed(): Boolean = true

        /** The alternate loading-spinner accent: nothing in the app stores that choice, so the default one. */
        @JvmStatic
        fun useAlternateAccent(): Boolean = false

        @JvmStatic
        fun isFirstTime(): Boolean {
            // Defaults to true when the key was never written, so a fresh install counts as first
            // time until setFirstTime(false).
            return PrefsHolder.getShared().getBoolean("isFirstTime", true)
        }

        @JvmStatic
        fun setFirstTime(firstTime: Boolean) {
            PrefsHolder.getShared().putBooleanIfChanged("isFirstTime", firstTime)
        }

        @JvmStatic
        fun isDeviceRegistered(): Boolean {
            // OR of both sources: if the account info says registered, the result is true even
            // when the preference is false.
            return PrefsHolder.getShared()
                .getBoolean("isDeviceRegistered", false)
                    ||  settingYceAccountInfo?.isDeviceRegistered == true
        }

        @JvmStatic
        fun markDeviceRegistered() {
            // Only the preference and the account info are updated. The true value is written to
            // both.
            PrefsHolder.getShared().putBooleanIfChanged("isDeviceRegistered", true)
            settingYceAccountInfo?.let {
                settingYceAccountInfo = it.copy(isDeviceRegistered = true)
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(isDeviceRegistered = true)
            }
        }

        @JvmStatic
        fun isSharingAccount(): Boolean {
            // OR of both sources. setSharingAccount(false) clears both, but a true left in either
            // source still makes this true.
            return PrefsHolder.getShared().getBoolean("isSharingAccount", false) ||
                    settingYceAccountInfo?.isSharingAccount == true
        }

        @JvmStatic
        fun setSharingAccount(isSharingAccount: Boolean) {
            PrefsHolder.getShared().putBooleanIfChanged("isSharingAccount", isSharingAccount)
            settingYceAccountInfo?.let {
                settingYceAccountInfo = it.copy(isSharingAccount = isSharingAccount)
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(isSharingAccount = isSharingAccount)
            }
        }

        /**
         * Evaluated once, when the companion initialises. That is 2,400,000 ms (40 minutes) when
         * bc-linked, otherwise 5,184,000,000 ms (60 days). setUserAuth adds it to the current
         * time.
         */
        val credentialTtl: Long = if (YceApiRepositoryUtils.isBcLinked()) TimeUnit.MINUTES.toMillis(40) else TimeUnit.DAYS.toMillis(60)

        @JvmStatic
        fun setSignUpFromVerifiedBcAccount(isSignUpFromVerifiedBcAccount: Boolean) {
            // The key is "isSignUpFromBcAccount", not the method name.
            // isSignUpFromVerifiedBcAccount reads the same key, so both must change together.
            PrefsHolder.getShared().putBooleanIfChanged("isSignUpFromBcAccount", isSignUpFromVerifiedBcAccount)
            settingYceAccountInfo?.let {
                settingYceAccountInfo = it.copy(isSignUpFromVerifiedBcAccount = isSignUpFromVerifiedBcAccount)
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(isSignUpFromVerifiedBcAccount = isSignUpFromVerifiedBcAccount)
            }
        }

        @JvmStatic
        fun isSignUpFromVerifiedBcAccount(): Boolean {
            return PrefsHolder.getShared().getBoolean("isSignUpFromBcAccount", false)
                    || settingYceAccountInfo?.isSignUpFromVerifiedBcAccount == true
        }

        @JvmStatic
        fun setSignIn(signIn: Boolean) {
            PrefsHolder.getShared().putBooleanIfChanged("isSignIn", signIn)
            settingYceAccountInfo?.let {
                val newAccountInfo = it.copy(isSignIn = signIn)
                settingYceAccountInfo = newAccountInfo
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(isSignIn = signIn)
            }
        }
        @JvmStatic
        fun isSignIn(): Boolean {
            // The flag alone is not enough: sign-in also needs getUserAuth() to return non-null,
            // from either the stored JSON or the account info.
            return (PrefsHolder.getShared().getBoolean("isSignIn", false) ||
                    settingYceAccountInfo?.isSignIn == true) && getUserAuth() != null
        }
        @JvmStatic
        fun setPrevSignInEmail(signInEmail: String) {
            PrefsHolder.getShared().putStringIfChanged("prevSignInEmail", signInEmail)
        }

        @JvmStatic
        fun getPrevSignInEmail(): String {
            return PrefsHolder.getShared().getString("prevSignInEmail", "") ?: ""
        }

        @JvmStatic
        fun setSubscribeOrderId(orderId: String) {
            PrefsHolder.getShared().putStringIfChanged("subscribeOrderId", orderId)
            settingYceAccountInfo?.let {
                val newAccountInfo = it.copy(subscribeOrderId = orderId)
                settingYceAccountInfo = newAccountInfo
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(subscribeOrderId = orderId)
            }
        }

        @JvmStatic
        fun getSubscribeOrderId(): String {
            // The fallback to the account info's order id is reached only when getString returns
            // null. A returned empty string is passed through as is.
            return PrefsHolder.getShared().getString("subscribeOrderId", "") ?:
                    settingYceAccountInfo?.subscribeOrderId ?: ""
        }

        @JvmStatic
        fun setUserAuth(auth: YceUserAuth?) {
            // A null auth stores an empty JSON string, sets expiry 0 in the preferences and null
            // in the account info. getUserAuth and isCredentialExpired treat both as "none".
            val authJson = auth?.toJson() ?: ""
            // Example: called at now = 1,000,000 while not bc-linked, the expiry is 1,000,000 +
            // 5,184,000,000 = 5,185,000,000.
            val expireTime: Long = System.currentTimeMillis() + credentialTtl
            Log.d("CreditApiRepositoryUtils", if (auth == null) "userAuth cleared" else "userAuth updated")
            PrefsHolder.getShared().putStringIfChanged("userAuth", authJson)
            PrefsHolder.getShared()
                .putLongIfChanged("credentialExpire", if (auth == null) 0 else expireTime)
            settingYceAccountInfo?.let {
                settingYceAccountInfo = it.copy(
                    userAuth = auth, credentialExpireTime =
                    if (auth == null) null else expireTime
                )
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(
                    userAuth = auth, credentialExpireTime =
                    if (auth == null) null else expireTime
                )
            }
        }

        @JvmStatic
        fun getUserAuth(): YceUserAuth? {
            val authJson = PrefsHolder.getShared().getString("userAuth", "")
            // An empty or absent JSON string skips parsing. A parse failure is logged and then
            // also falls through to the account info.
            if (authJson != null && authJson.isNotEmpty()) {
                try {
                    return Gson().fromJson(authJson, YceUserAuth::class.java)
                } catch (e: Exception) {
                   Log.wtfFromThrowable("YcePref", e)
                }
            }
            return settingYceAccountInfo?.userAuth
        }

        @JvmStatic
        fun setUserInfo(info: YceUserInfo?) {
            val infoJson = info?.toJson() ?: ""
            PrefsHolder.getShared().putStringIfChanged("userInfo", infoJson)
            settingYceAccountInfo?.let {
                settingYceAccountInfo = it.copy(userInfo = info)
            } ?: run {
                settingYceAccountInfo = YceAccountInfo(userInfo = info)
            }
        }

        /** getUserInfo under the name the test settings screen reads (the server's copy, beside EternalPrefs' local one). */
        @JvmStatic
        fun getRemoteUserInfo(): YceUserInfo? = getUserInfo()

        @JvmStatic
        fun getUserInfo(): YceUserInfo? {
            val infoJson = PrefsHolder.getShared().getString("userInfo", "")
            // Same lookup as getUserAuth: parse the stored JSON, and if it is empty or unparsable,
            // return the account info's copy.
            if (infoJson != null && infoJson.isNotEmpty()) {
               try {
                    return Gson().fromJson(infoJson, YceUserInfo::class.java)
                } catch (e: Exception) {
                    Log.wtfFromThrowable("YcePref", e)
                }
            }
            return settingYceAccountInfo?.userInfo
        }

        @JvmStatic
        fun isCredentialExpired(): Boolean {
            var expireDate = PrefsHolder.getShared().getLong("credentialExpire", 0)
            // A stored 0 means no expiry was saved (setUserAuth writes 0 on clear), so the account
            // info's time is tried instead.
            if (expireDate == 0L) {
                expireDate = settingYceAccountInfo?.credentialExpireTime?.toLong() ?: 0
            }
            // With no expiry in either source, the credential counts as expired. Example: expiry
            // 5000 at now 5000 is expired, because the bound is inclusive.
            return expireDate == 0L || expireDate <= System.currentTimeMillis()
        }

        /**
         * Not a cached field: every get and set goes straight to YceAccountStore. Each setter
         * above reads the current value once, then writes back a changed copy.
         */
        private var settingYceAccountInfo: YceAccountInfo?
            get() = YceAccountStore.getYceAccountInfo2()
            set(value) {
                YceAccountStore.setYceAccountInfo(value)
            }
    }


}
