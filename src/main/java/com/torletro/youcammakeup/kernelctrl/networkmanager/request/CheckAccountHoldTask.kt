package com.torletro.youcammakeup.kernelctrl.networkmanager.request

import com.android.vending.billing.util.Base64
import com.android.vending.billing.util.Base64DecoderException
import com.google.gson.annotations.SerializedName
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.utility.iap.IapPrefHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.HeaderAddingNetworkProvider
import com.renvivel.model.Model
import com.pf.common.network.RequestTask
import com.pf.common.network.ResponseConverter
import com.pf.common.utility.ColorResolver
import com.pf.common.utility.ExceptionUtils
import com.pf.common.utility.HttpRequest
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
        // The stored string hides the key; it is not decoded here, so no token can be signed and the
        // account-hold check fails, as the billing stand-in's checks do.
        throw InvalidKeySpecException("the account-hold key is hidden; not decoded")
    }

    /**
     * The account-hold check's address is given nowhere in the tree.
     */
    private const val ACCOUNT_HOLD_URL = ""

    /**
     * The account-hold check (Factory.AccountHoldTask): the signed token goes with the request as a bearer
     * token; building it fails while the key stays hidden, so the task fails before any request is sent.
     */
    fun createTask(): RequestTask.RequestTaskBuilder<AccountHoldStatus> =
        RequestTask.RequestTaskBuilder(HeaderAddingNetworkProvider(::buildAccountHoldRequest), ResponseConverter<AccountHoldStatus>(::parseAccountHoldStatus))

    private fun buildAccountHoldRequest(): HttpRequest = try {
        HttpRequest(ACCOUNT_HOLD_URL).apply { headers = hashMapOf("Authorization" to "Bearer " + createAccountHoldToken()) }
    } catch (e: Throwable) {
        // Checked failures are made unchecked so they fit the provider's function type.
        throw ExceptionUtils.unchecked(e)
    }

    private fun parseAccountHoldStatus(jsonString: String?): AccountHoldStatus = try {
        Model.parse(AccountHoldStatus::class.java, jsonString)
    } catch (e: Throwable) {
        throw ExceptionUtils.unchecked(e)
    }

    /**
     * The code defaults to 300 when the response has no "code" field.
     */
    data class AccountHoldStatus(@SerializedName("code") private val code: Int = 300) : Model() {
        val status: Int get() = code
    }
}
