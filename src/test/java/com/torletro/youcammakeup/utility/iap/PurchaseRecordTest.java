/*
 * Checks that the JSON form of a PurchaseRecord never holds the purchase token as plain text, and
 * that fromJson2 reads the same id and token back from it.
 */
package com.torletro.youcammakeup.utility.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRecordTest {

    @Test
    public void storedJsonHoldsTheTokenEncodedAndGivesItBack() {
        String json = new PurchaseRecord("pro_monthly", "purchase-token-123").toJson4();

        // The raw token must not appear anywhere in the text, while the product id comes back
        // unchanged after reading.
        assertFalse(json.contains("purchase-token-123"));
        PurchaseRecord read = PurchaseRecord.Companion.fromJson2(json);
        assertEquals("pro_monthly", read.getPurchaseId());
        assertEquals("purchase-token-123", read.getToken());
    }
}
