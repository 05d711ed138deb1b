/*
 * Holds a purchase id and a token kept only in encoded form, decoded with Key on each read, and
 * moved to and from JSON by Gson.
 */
package com.torletro.youcammakeup.utility.iap

import app.resources2.XorBase64Codec
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class PurchaseRecord(
        @field:SerializedName("purchaseId") val purchaseId: String,
        token: String
) {
    /**
     * Gson writes this field under the name token, so the JSON holds only the encoded value.
     */
    @SerializedName("token")
    private var encodedToken: String

    val token: String
        get() = XorBase64Codec.decryptToString(encodedToken, Key)

    fun toJson4(): String {
        return Gson().toJson(this)
    }

    companion object {
        private const val Key = "TOKEN_KEY_PLACEHOLDER"
        /**
         * Gson fills the fields without running init, so the token read back stays encoded.
         */
        fun fromJson2(json: String): PurchaseRecord {
            return Gson().fromJson(json, PurchaseRecord::class.java)
        }
    }

    init {
        encodedToken = XorBase64Codec.encryptToBase64(token, Key)
    }
}
