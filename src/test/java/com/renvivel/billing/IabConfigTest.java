/*
 * Checks how billing purchases are written to and read from a local cache file. Each test starts
 * from a deleted file whose path is put into IabConfig.cachedFilePath. A recorded purchase must
 * read back with its order id, type, signature and time, once per product.
 */
package com.renvivel.billing;

import static org.junit.Assert.assertEquals;

import com.android.vending.billing.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.context.PfCommon;

@RunWith(RobolectricTestRunner.class)
public class IabConfigTest {

    @Before
    public void setUp() {
        // The shared context is set before anything in IabConfig runs.
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "developer/purchased.txt");
        file.delete();
        // The cache path points at a file under the app's files directory that was just deleted,
        // so no earlier data is read.
        IabConfig.cachedFilePath = file.getPath();
    }

    private static Purchase purchase(String orderId, String signature) throws Exception {
        // Purchase parses the JSON; only the order id and signature vary between calls, while the
        // product stays sku1 and the time stays 5.
        return new Purchase("subs", "{\"orderId\":\"" + orderId + "\",\"productId\":\"sku1\",\"purchaseTime\":5}", signature);
    }

    @Test
    public void recordedPurchaseIsReadBackOncePerProduct() throws Exception {
        IabConfig.recordPurchase("sku1", purchase("o1", "sig1"));
        // A second purchase for the same product adds no row: one entry remains and it is the
        // first, o1 with sig1.
        IabConfig.recordPurchase("sku1", purchase("o2", "sig2"));

        IabConfig.PurchasedInfo info = IabConfig.loadPurchasedInfo();
        assertEquals(1, info.infoList.size());
        IabConfig.Info first = info.infoList.get(0);
        assertEquals("o1", first.orderId);
        assertEquals("subs", first.itemType);
        assertEquals("sig1", first.signature);
        assertEquals(5L, first.purchaseTime);
    }

    @Test
    public void missingFileGivesAnEmptyList() {
        // With the file deleted in setUp, loading gives an empty list rather than null.
        assertEquals(0, IabConfig.loadPurchasedInfo().infoList.size());
    }
}
