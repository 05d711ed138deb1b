/*
 * Feeds IAPInfo.onSubscriptionResponse a series of one-receipt responses and checks which
 * analytics events get logged. The last order id seen and the trial flag live in IAPPrefHelper
 * preferences, so both are saved first and restored in finally, even when a call throws. The
 * events are read back from Robolectric's ShadowLog under the FirebaseAnalytics tag.
 */
package com.torletro.youcammakeup.utility.iap;

import static org.junit.Assert.assertEquals;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetSubscriptionDataResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class IAPInfoTest {

    /**
     * Wraps one receipt with the given order id and payment state in a response whose payload
     * holds a single-item receipts list.
     */
    private static GetSubscriptionDataResponse receipt(String orderId, int paymentState) {
        GetSubscriptionDataResponse.SubscriptionReceipts receipt = new GetSubscriptionDataResponse.SubscriptionReceipts();
        receipt.orderId = orderId;
        receipt.paymentState = paymentState;
        GetSubscriptionDataResponse response = new GetSubscriptionDataResponse();
        response.payload = new GetSubscriptionDataResponse.SubscriptionPayload();
        response.payload.receipts = new ArrayList<>();
        response.payload.receipts.add(receipt);
        return response;
    }

    @Test
    public void eachNewSubscriptionOrderLogsItsRenewalUpToTheFifth() {
        // The server's subscription data (fetchSubscriptionData): an order id "X..n" is the n-th renewal.
        String savedOrder = IAPPrefHelper.getPurchaseOrderIdWithSequential();
        boolean savedTrial = IAPPrefHelper.isPurchaseStartFromTrial();
        try {
            IAPInfo info = IAPInfo.getInstance();
            // Of the three monthly receipts, only GPA.7..4 logs an event, monthly_4Subs; neither
            // GPA.7..2 receipt logs one, the repeated one included.
            info.onSubscriptionResponse("monthly", "monthly", receipt("GPA.7..2", 0));
            info.onSubscriptionResponse("monthly", "monthly", receipt("GPA.7..2", 0));
            info.onSubscriptionResponse("monthly", "monthly", receipt("GPA.7..4", 0));
            // Another product starts on a trial; its first paid order counts from the trial.
            info.onSubscriptionResponse("yearly", "monthly", receipt("GPA.8", GetSubscriptionDataResponse.PAYMENT_STATE_FREE_TRIAL));
            // Suffix 0 after the trial is logged as yearly_1Subs, so the trial moves the count up
            // by one.
            info.onSubscriptionResponse("yearly", "yearly", receipt("GPA.8..0", 0));
        } finally {
            IAPPrefHelper.setPurchaseOrderIdWithSequential(savedOrder);
            IAPPrefHelper.setPurchaseStartFromTrial(savedTrial);
        }
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Each message has the form logEvent followed by the event name, so the second
            // space-separated word is the event.
            events.add(item.msg.split(" ")[1]);
        }
        assertEquals("[monthly_4Subs, yearly_Trial, yearly_1Subs]", events.toString());
    }
}
