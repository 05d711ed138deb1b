package request.signing

import com.pf.common.utility.Log
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher

object RequestSigner {

    /**
     * Encrypts the email request payload with the RSA public key
     *
     * @param email The email put into the payload
     * @param publicKeyString Base64 of an X.509 encoded RSA public key
     * @return Base64 of the encrypted payload, or null if the key can't be parsed
     */
    fun signEmailRequest(email: String, publicKeyString: String): String? {
        val data = "email=$email&timestamp=${System.currentTimeMillis()}".toByteArray()
        val publicKey = parsePublicKey(publicKeyString)
        val encryptedData = encryptWithPublicKey(data, publicKey)
        return encryptedData?.let { Base64.getEncoder().encodeToString(it) }
    }
    /**
     * Payload is "enUniqueId=...&code=...&timestamp=..." encrypted whole; null when the key string
     * can't be parsed.
     */
    fun signVerificationRequest(enUniqueId: String, verificationCode: String, publicKeyString: String): String? {
        val data = "enUniqueId=$enUniqueId&code=$verificationCode&timestamp=${System.currentTimeMillis()}".toByteArray()
        val publicKey = parsePublicKey(publicKeyString)
        val encryptedData = encryptWithPublicKey(data, publicKey)
        return encryptedData?.let { Base64.getEncoder().encodeToString(it) }
    }
    /**
     * Payload is "orderId=...&timestamp=..."; the millisecond timestamp makes each result differ
     * even for the same order.
     */
    fun signOrderRequest(orderId: String, publicKeyString: String): String? {
        val data = "orderId=$orderId&timestamp=${System.currentTimeMillis()}".toByteArray()
        val publicKey = parsePublicKey(publicKeyString)
        val encryptedData = encryptWithPublicKey(data, publicKey)
        return encryptedData?.let { Base64.getEncoder().encodeToString(it) }
    }
    /**
     * Field order is package, product, orderId, timestamp; values are inserted as is, so an "&" or
     * "=" inside them ends up in the payload unescaped.
     */
    fun signPurchaseRequest(packageName: String, sku: String, orderId: String, publicKeyString: String): String? {
        val data = "package=$packageName&product=$sku&orderId=$orderId&timestamp=${System.currentTimeMillis()}".toByteArray()
        val publicKey = parsePublicKey(publicKeyString)
        val encryptedData = encryptWithPublicKey(data, publicKey)
        return encryptedData?.let { Base64.getEncoder().encodeToString(it) }
    }

    /**
     * PKCS#1 v1.5 caps the input at key bytes minus 11, e.g. 245 bytes for a 2048-bit key; a
     * longer payload makes doFinal throw. Returns null only when the key is null.
     */
    fun encryptWithPublicKey(data: ByteArray, publicKey: PublicKey?): ByteArray? {
        publicKey ?: return null
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, publicKey)
        return cipher.doFinal(data)
    }

    /**
     * Any decode or key-spec failure is logged and becomes null, which the sign methods pass on as
     * their own null result.
     */
    fun parsePublicKey(publicKeyString: String): PublicKey? {
        return try {
            val publicKeyBytes =  Base64.getDecoder().decode(publicKeyString)
            val keyFactory = KeyFactory.getInstance("RSA")
            val keySpec = X509EncodedKeySpec(publicKeyBytes)
            keyFactory.generatePublic(keySpec)
        } catch (e: Exception) {
            Log.errorCallSite(e)
            null
        }
    }
}
