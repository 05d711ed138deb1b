/*
 * Holds an order id and a status. Equality and hash code both use the two fields together, so
 * instances with matching values compare equal and act as the same key in sets and maps. toString
 * prints both fields.
 */
package com.torletro.youcammakeup.utility.ainotification

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class GenAINotificationPack(
    val orderId: String,
    val status: String,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GenAINotificationPack) return false

        if (orderId != other.orderId) return false
        if (status != other.status) return false

        return true
    }

    override fun hashCode(): Int {
        var result = orderId.hashCode()
        result = 31 * result + status.hashCode()
        return result
    }

    override fun toString(): String {
        return "GenAINotificationPack(orderId=$orderId, status=$status)"
    }
}
