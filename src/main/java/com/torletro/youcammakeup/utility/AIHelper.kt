package com.torletro.youcammakeup.utility

import com.renvivel.credit.EternalPrefs
import com.renvivel.utils.YceApiRepositoryUtils
import com.pf.common.utility.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import request.signing.YcePreferences
import android.app.Activity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * Base of the AI feature helpers (each one the native side of a Flutter feature room): it holds
 * the host screen weakly and the helper's running subscriptions, which onDestroy disposes.
 */
open class AIHelper(activity: Activity?) {
    private val activityRef = WeakReference(activity)
    private val disposables = CompositeDisposable()

    /** The host screen; null once it has been collected. */
    val activity: Activity?
        get() = activityRef.get()

    /** The host screen under the name some helpers use. */
    val currentActivity: Activity?
        get() = activity

    fun currentActivity(): Activity? = activity

    /** Keeps a subscription until the helper is destroyed. */
    fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /** Disposes every subscription the helper still holds. */
    open fun onDestroy() {
        disposables.clear()
    }

    /**
     * Where the user came to an AI feature from. The constant's name is the text the intents and
     * the analytics events carry.
     */
    enum class EntrySource {
        photo_edit,
        history,
        launcher_tile,
        deeplink,
        resultpage,
        camera,
        direct_to_room,
        crosspromote_ai_selfie,
        crosspromote_ai_hairstyle,
        crosspromote_ai_cloth;

        companion object {
            /** The source of that name; null for any other text. */
            @JvmStatic
            fun fromName(name: String?): EntrySource? = values().firstOrNull { it.name == name }

            @JvmStatic
            fun fromValue(value: String?): EntrySource? = fromName(value)

            @JvmStatic
            fun fromString(value: String?): EntrySource? = fromName(value)

            @JvmStatic
            fun from(value: String?): EntrySource? = fromName(value)
        }
    }

    companion object {
        /**
         * Gets the current session's authentication data.
         *
         * @param callback The callback function to be invoked after the authentication request is completed.<br>
         *        - First parameter: Boolean, indicates whether the request was successful (true) or failed (false).<br>
         *        - Second parameter: String, the raw JSON response on success, or an error message on failure.
         */
        @JvmStatic
        fun getUserAuthRawResponse(
            callback: (Boolean, String) -> Unit
        ) {
            // Each call starts a new IO scope that nothing cancels, and the callback runs on an IO
            // thread, not the UI thread.
            CoroutineScope(Dispatchers.IO).launch {
                // Order: a signed-in account wins, then a saved eternal account, then auth by user
                // type and device key.
                if (!YcePreferences.isSignIn()) {
                    if (EternalPrefs.getEternalAccountInfo() != null) {
                        Log.debug("AIHelper", "eternal getUserAuthRawResponse")
                        // Read again so that the null check and the refresh use the same value.
                        val eternalAccountInfo = EternalPrefs.getEternalAccountInfo()
                        if (eternalAccountInfo != null && eternalAccountInfo.refreshToken != null) {
                            val (token, error) = YceApiRepositoryUtils.refreshToken(eternalAccountInfo.refreshToken!!)
                            if (token != null) {
                                // The new token pair is saved before the callback, so a caller
                                // that reads prefs at once sees it.
                                EternalPrefs.saveEternalAccountInfo(
                                    eternalAccountInfo.copy(
                                        accessToken = token.accessToken,
                                        refreshToken = token.refreshToken
                                    ).toJson()
                                )
                                // Same JSON shape as UserAuthCallback's success, so callers parse
                                // one format whichever path answered.
                                callback.invoke(true, JSONObject().apply {
                                    put("status", 200)
                                    put("result", JSONObject().apply {
                                        put("accessToken", token.accessToken)
                                        put("refreshToken", token.refreshToken)
                                    })
                                }.toString())
                            } else {
                                Log.warn("AIHelper", "Eternal refreshToken failed: $error")
                                // Failure strings differ per path, and callers should not parse
                                // them.
                                callback.invoke(false, "Eternal refreshToken failed: $error")
                            }
                        } else {
                            // An eternal account without a refresh token fails here; it never
                            // falls back to auth by device key.
                            callback.invoke(false, "No eternal auth or refresh token: $eternalAccountInfo")
                        }
                    } else {
                        Log.debug("AIHelper", "subscribe or guest getUserAuthRawResponse")
                        val (userType, deviceKey) = GetUserTypeAndKey()
                        // The callback runs wherever auth invokes it, not inside this coroutine.
                        YceApiRepositoryUtils.auth(userType, deviceKey, UserAuthCallback(callback))
                    }
                } else {
                    Log.debug("AIHelper", "yce getUserAuthRawResponse")
                    val yceUserAuth = YcePreferences.getUserAuth()
                    if (yceUserAuth != null && yceUserAuth.refreshToken != null) {
                        val (token, error) = YceApiRepositoryUtils.refreshToken(yceUserAuth.refreshToken!!)
                        if (token != null) {
                            // The refreshed tokens replace the stored auth, keeping its other
                            // fields.
                            YcePreferences.setUserAuth(
                                yceUserAuth.copy(
                                    accessToken = token.accessToken,
                                    refreshToken = token.refreshToken
                                ))
                            callback.invoke(true, JSONObject().apply {
                                put("status", 200)
                                put("result", JSONObject().apply {
                                    put("accessToken", token.accessToken)
                                    put("refreshToken", token.refreshToken)
                                })
                            }.toString())
                        } else {
                            Log.warn("AIHelper", "YCE refreshToken failed: $error")
                            callback.invoke(false, "YCE refreshToken failed: $error")
                        }
                    } else {
                        // A signed-in user without a stored refresh token gets a failure, with no
                        // fallback.
                        callback.invoke(false, "No yce user auth or refresh token: $yceUserAuth")
                    }
                }
            }
        }
    }
}
