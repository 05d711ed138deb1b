/*
 * Keeps app account data as one JSON record in the AccountManager user data of a single app
 * account. generateKey builds the key. The getters read the record through getUserData2 and
 * findAccount. The setters read the record, replace one of its two fields and pass the new JSON to
 * writeUserData, which creates the account if needed. Every public entry point returns null or
 * does nothing when PackageUtils.isNotGooglePlay() and GDPRUtils.needsDialog() both return true.
 */
package yce.account

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.context.AppGlobals
import com.google.gson.Gson
import com.renvivel.credit.EternalAccountInfo
import com.renvivel.utils.YceApiRepositoryUtils
import com.renvivel.yce.model.YceAccountInfo
import com.renvivel.yce.model.YceWithEternalAccountInfo
import com.pf.common.android.PackageUtils
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import w.utility.GDPRUtils
import java.util.concurrent.atomic.AtomicInteger

object YceAccountStore {
    /**
     * Process-wide count of real AccountManager writes; it is atomic so concurrent writers each
     * get a distinct number.
     */
    private val writeCount = AtomicInteger(0)

    private val accountType: String = ResourceUtils.getString(R.string.account_manager_type)

    /**
     * accountName is used only when creating the account; lookups go by type and the AM_VERSION
     * tag.
     */
    private val accountName: String = ResourceUtils.getString(R.string.you_cam_apps)

    private fun logWrite(key: String) {
        val currentCount = writeCount.incrementAndGet()
        // The count goes up in every build, but the stack dump happens only in debuggable builds.
        if (AppGlobals.isDebuggable()) {
            Log.dumpStack(10, "Write AccountManager ($currentCount), key($key)")
        }
    }

    /** Returns the first account of [accountType] whose AM_VERSION is "1", or null if there is none or it is blocked. */
    private fun Context.findAccount(): Account? {
        if (PackageUtils.isNotGooglePlay() && GDPRUtils.needsDialog())
            return null
        try {
            AccountManager.get(this).apply {
                // Accounts of this type without the "1" tag are ignored by every lookup here.
                return getAccountsByType(accountType).firstOrNull { getUserData(it, "AM_VERSION") == "1" }
            }
        } catch (e: java.lang.Exception) {
            Log.debugWithThrowable("findAccount", "name:${accountName}, type:$accountType", e)
        }
        return null
    }

    fun generateKey(): String {
        val packageName = AppGlobals.getContext().packageName
        // Example: for package p with isBcLinked() true, the key is
        // p.test.KEY_YCE_WITH_ETERNAL_ACCOUNT_INFO, otherwise
        // p.production.KEY_YCE_WITH_ETERNAL_ACCOUNT_INFO, so the two states keep separate records.
        val account = if (YceApiRepositoryUtils.isBcLinked()) "test" else "production"
        val accountInfoKey = "KEY_YCE_WITH_ETERNAL_ACCOUNT_INFO"
        Log.debugCallSite("generateKeyByAppAndServer $packageName.$account.$accountInfoKey")
        return AppGlobals.getContext().packageName + "." + account + "." + accountInfoKey
    }

    fun Context.getOrCreateAccount(): Account? {
        if (PackageUtils.isNotGooglePlay() && GDPRUtils.needsDialog())
            return null
        // Creation runs only when no tagged account exists.
        return findAccount() ?: run {
            AccountManager.get(this).let {
                // findAccount matches this tag, so the created account is found on later calls.
                val account = Bundle().apply { putString("AM_VERSION", "1") }
                val account2 = Account(accountName, accountType)
                try {
                    // No password is set; a false result, for example when an account with this
                    // name and type already exists, yields null.
                    if (it.addAccountExplicitly(account2, null, account)) account2 else null
                } catch (e: SecurityException) {
                    // The SecurityException is treated as no account instead of being propagated.
                    Log.debugWithThrowable("findAccount", "name:${accountName}, type:$accountType", e)
                    null
                }
            }
        }
    }

    fun getEternalAccountInfo2(): EternalAccountInfo? {
        val key = YceAccountStore.generateKey()
        val context = AppGlobals.getContext()
        val userData = YceAccountStore.getUserData2(context, key)
        // Missing data, empty data and unparseable JSON all yield null; only the
        // eternalAccountInfo field of the shared record is returned.
        if (userData != null && userData.isNotEmpty()) {
            val gson = Gson()
            try {
                return gson.fromJson(userData, YceWithEternalAccountInfo::class.java).eternalAccountInfo
            } catch (e: Exception) {
                Log.error("YceWithBcAccountManager", e.message)
            }
        }
        return null
    }

    fun getUserData2(context: Context, key: String): String? {
        if (PackageUtils.isNotGooglePlay() && GDPRUtils.needsDialog()) {
            Log.debug("YceWithBcAccountManager", "isChinaBuild: ${ PackageUtils.isNotGooglePlay() }, isBlockedByGDPR: ${GDPRUtils.needsDialog()
            }")
            return null
        }
        // Reading never creates the account, so before the first write this returns null.
        return context.findAccount()?.let { account -> AccountManager.get(context).getUserData(account, key) }
    }

    fun getYceAccountInfo2(): YceAccountInfo? {
        val key = YceAccountStore.generateKey()
        val context = AppGlobals.getContext()
        val userData = YceAccountStore.getUserData2(context, key)
        if (userData != null && userData.isNotEmpty()) {
            val gson = Gson()
            try {
                // Reads the same record as getEternalAccountInfo2 and returns only its
                // yceAccountInfo field.
                return gson.fromJson(userData, YceWithEternalAccountInfo::class.java).yceAccountInfo
            } catch (e: Exception) {
                Log.error("YceWithBcAccountManager", e.message)
            }
        }
        return null
    }

    fun setEternalAccountInfo(eternalAccountInfo: EternalAccountInfo?) {
        val key = YceAccountStore.generateKey()
        val context = AppGlobals.getContext()
        val userData = YceAccountStore.getUserData2(context, key)
        var oldAccountInfo: YceWithEternalAccountInfo? = null
        if (userData != null && userData.isNotEmpty()) {
            val gson = Gson()
            // Unlike the getters, this parse has no try, so malformed stored JSON throws to the
            // caller and nothing is written.
            oldAccountInfo = gson.fromJson(userData, YceWithEternalAccountInfo::class.java)
        }

        val jsonData: String = if (oldAccountInfo != null) {
            // copy keeps the other field, so setting one part never erases the other; passing null
            // clears only this part.
            oldAccountInfo.copy(eternalAccountInfo = eternalAccountInfo).toJson()
        } else {
            YceWithEternalAccountInfo(eternalAccountInfo = eternalAccountInfo).toJson()
        }

        val appContext = AppGlobals.getContext()
        YceAccountStore.writeUserData(appContext, key, jsonData)
    }

    fun writeUserData(context: Context, key: String, value: String) {
        if (PackageUtils.isNotGooglePlay() && GDPRUtils.needsDialog()) {
            Log.debug("YceWithBcAccountManager", "isChinaBuild: ${ PackageUtils.isNotGooglePlay() }, isBlockedByGDPR: ${GDPRUtils.needsDialog()
            }")
            return
        }
        context.getOrCreateAccount()?.let {
            AccountManager.get(context).let { accountManager ->
                if (!TextUtils.equals(accountManager.getUserData(it, key), value)) {
                    logWrite(key)
                    accountManager.setUserData(it, key, value)
                }
            }
        }
    }

    fun setYceAccountInfo(yceAccountInfo: YceAccountInfo?) {
        val key = YceAccountStore.generateKey()
        val context = AppGlobals.getContext()
        val userData = YceAccountStore.getUserData2(context, key)
        var oldAccountInfo: YceWithEternalAccountInfo? = null
        if (userData != null && userData.isNotEmpty()) {
            val gson = Gson()
            oldAccountInfo = gson.fromJson(userData, YceWithEternalAccountInfo::class.java)
        }

        val jsonData: String = if (oldAccountInfo != null) {
            // Mirrors setEternalAccountInfo: yceAccountInfo is replaced while eternalAccountInfo
            // is kept.
            oldAccountInfo.copy(yceAccountInfo = yceAccountInfo).toJson()
        } else {
            YceWithEternalAccountInfo(yceAccountInfo = yceAccountInfo).toJson()
        }

        val appContext = AppGlobals.getContext()
        // Writes under the same key as setEternalAccountInfo, so both setters share one stored
        // JSON string.
        YceAccountStore.writeUserData(appContext, key, jsonData)
    }
}
