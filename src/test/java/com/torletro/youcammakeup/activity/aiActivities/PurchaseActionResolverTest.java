/*
 * Pins resolvePurchaseAction on three cases: a different current plan ("monthly" to "yearly")
 * gives UPGRADE, while the same plan or an empty one gives PURCHASE.
 */
package com.torletro.youcammakeup.activity.aiActivities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PurchaseActionResolverTest {

    @Test
    public void onlyAnotherActivePlanIsUpgraded() {
        assertEquals(SubscriberExpirePurchaseAction.UPGRADE, PurchaseActionResolverKt.resolvePurchaseAction("monthly", "yearly"));
        assertEquals(SubscriberExpirePurchaseAction.PURCHASE, PurchaseActionResolverKt.resolvePurchaseAction("yearly", "yearly"));
        assertEquals(SubscriberExpirePurchaseAction.PURCHASE, PurchaseActionResolverKt.resolvePurchaseAction("", "yearly"));
    }
}
