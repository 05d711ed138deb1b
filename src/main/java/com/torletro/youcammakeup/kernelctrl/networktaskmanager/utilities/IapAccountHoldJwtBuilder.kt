/*
 * Builds a compact JWT signed with RS256 that carries the stored account-hold subscription id,
 * token, optional order id and package name, and expires ten minutes after it is built. The
 * private key is read from a string resource, decoded in two steps and parsed as PKCS#8 RSA.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities

import com.android.vending.billing.util.Base64
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.ResourceUtils
import app.resources2.XorBase64Codec
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import java.security.Key
import java.security.KeyFactory
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Calendar
import java.util.HashMap

object IapAccountHoldJwtBuilder {

    fun buildToken(): String {

        // The expiry is taken from this instant plus ten minutes, while issued-at reads the clock
        // again later.
        val now = Calendar.getInstance()
        now.add(Calendar.MINUTE, 10)
        val iapAppStoreAccountHoldInfo = IAPPrefHelper.getAccountHoldInfo()
        val map: MutableMap<String, Any?> = HashMap()
        map["packageName"] = "com.torletro.youcammakeup"
        // The !! throws NullPointerException when no account-hold info is stored.
        map["subscriptionId"] = iapAppStoreAccountHoldInfo!!.purchaseId
        map["token"] = iapAppStoreAccountHoldInfo.token
        // The order id is read twice and added only when present.
        if (IAPPrefHelper.getPurchaseOrderId() != null) {
            map["orderId"] = IAPPrefHelper.getPurchaseOrderId()
        }
        return Jwts.builder()
                .setIssuer("ymk")
                .setAudience("examplecorp")
                .setSubject("iap_account_hold")
                .setIssuedAt(Calendar.getInstance().time)
                .setExpiration(now.time)
                .addClaims(map)
                .signWith(createPrivateKey(), SignatureAlgorithm.RS256)
                .compact()
    }

    private fun createPrivateKey(): Key {

        val key = ResourceUtils.getString(R.string.iap_account_hold)
        val encodedPrivateKey = Base64.decode(XorBase64Codec.decode(key, "KEY_PLACEHOLDER"))
        val kf = KeyFactory.getInstance("RSA")

        // KeyFactory throws InvalidKeySpecException if the decoded bytes are not a valid PKCS#8
        // RSA key.
        return kf.generatePrivate(PKCS8EncodedKeySpec(encodedPrivateKey))
    }
}
