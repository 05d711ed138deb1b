package com.renvivel.yce.model

import androidx.annotation.Keep
import com.google.gson.Gson

/**
 * Basic data model of the preserved account information.
 */
@Keep
data class YceAccountInfo(
    /** if user has signed in. */
    val isSignIn : Boolean? = null,

    /** subscribe order id. */
    val subscribeOrderId : String? = null,

    /** auth model of user's token credentials. */
    val userAuth : YceUserAuth? = null,

    /** model of user's account data. */
    val userInfo : YceUserInfo? = null,

    /** if user shares the account. */
    val isSharingAccount : Boolean? = null,

    /** if the device is registered. */
    val isDeviceRegistered : Boolean? = null,

    /** if user is signed up from a verified BC account. */
    val isSignUpFromVerifiedBcAccount: Boolean? = null,

    /** expire time of the credential. */
    val credentialExpireTime: Long? = null
) {
    /**
     * Gson serializes this whole object, credentials in userAuth included; it omits null fields by
     * default, so unset flags vanish rather than appearing as null. Renaming a property changes
     * the JSON key.
     */
    fun toJson() : String = Gson().toJson(this)
}
