package com.torletro.youcammakeup.kernelctrl.networkmanager.request

import com.android.vending.billing.util.Base64
import com.android.vending.billing.util.Base64DecoderException
import com.google.gson.annotations.SerializedName
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.utility.iap.IapPrefHelper
import com.renvivel.billing.BillingCipher
import com.renvivel.model.Model
import com.pf.common.utility.ColorResolver
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.security.Key
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Calendar
import java.util.HashMap

object CheckAccountHoldTask {

    @Throws(Base64DecoderException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    fun createAccountHoldToken(): String {
        // The token stays valid for five minutes from creation, so it has to be built right before
        // the request that carries it.
        val expiration = Calendar.getInstance().apply { add(Calendar.MINUTE, 5) }
        val iapSubscriptionInfo = IapPrefHelper.getSubscriptionPurchase()
        val claims = HashMap<String, Any>()
        claims["packageName"] = "com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik"
        // Throws if no subscription purchase has been stored, so call this only after a purchase
        // is known.
        claims["subscriptionId"] = iapSubscriptionInfo!!.subscriptionId
        claims["token"] = iapSubscriptionInfo.token
        // The orderId claim is left out entirely rather than sent as null when no order id is
        // stored.
        if (IapPrefHelper.getSubscribeOrderId() != null) {
            claims["orderId"] = IapPrefHelper.getSubscribeOrderId()!!
        }

        return Jwts.builder()
            .setIssuer("ymk")
            .setAudience("renvivel")
            .setSubject("iap_account_hold")
            .setIssuedAt(Calendar.getInstance().time)
            .setExpiration(expiration.time)
            .addClaims(claims)
            .signWith(loadPrivateKey(), SignatureAlgorithm.RS256)
            .compact()
    }

    @Throws(com.android.vending.billing.util.Base64DecoderException::class, NoSuchAlgorithmException::class, InvalidKeySpecException::class)
    private fun loadPrivateKey(): Key {
        val privateKeyPkcs8 = ColorResolver.getString(R.string.iap_account_hold)
        // The stored string is decrypted first and the result is Base64, which gives the PKCS#8
        // bytes.
        val encodedPrivateKey = Base64.decode(BillingCipher.decrypt(privateKeyPkcs8, BillingCipher.KEY))
        return KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(encodedPrivateKey))
    }

    /**
     * The code defaults to 300 when the response has no "code" field.
     */
    data class AccountHoldStatus(@SerializedName("code") private val code: Int = 300) : Model() {
        val status: Int get() = code
    }
}
