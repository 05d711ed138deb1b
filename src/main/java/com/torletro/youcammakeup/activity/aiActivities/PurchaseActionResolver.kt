/*
 * Chooses UPGRADE only when a non-empty current SKU differs from the target; otherwise it chooses
 * PURCHASE.
 */
package com.torletro.youcammakeup.activity.aiActivities

fun resolvePurchaseAction(
    currentSkuId: String,
    targetSkuId: String,
): SubscriberExpirePurchaseAction = when {
    currentSkuId.isNotEmpty() && currentSkuId != targetSkuId -> {
        SubscriberExpirePurchaseAction.UPGRADE
    }
    else -> {
        SubscriberExpirePurchaseAction.PURCHASE
    }
}
