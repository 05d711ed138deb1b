package com.torletro.youcammakeup.activity.aiActivities

/** What the expired-subscriber screen's continue button does: switch plans or buy anew. */
enum class SubscriberExpirePurchaseAction {
    UPGRADE,
    PURCHASE,
}
