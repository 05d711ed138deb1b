/*
 * Checks the subscription churn recovery dialog fragment. The test builds it through newInstance
 * from a data object for a user who cancelled a free trial, with the price given both as text and
 * as a number. It shows the fragment and runs its transaction, then expects a non-empty preview
 * list. Because the previews keep reposting themselves, the layout is driven by a bounded number
 * of single looper tasks rather than by idling. The close button, Continue and the three links are
 * then checked at 48 dp with text.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.clflurry.YMKChurnRecoveryEvent;
import com.torletro.youcammakeup.utility.iap.SubscriptionChurnRecoveryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionChurnRecoveryDialogTest {
    @Test
    public void theChurnOfferOpensWithItsPreviews() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubscriptionChurnRecoveryData data = new SubscriptionChurnRecoveryData();
        data.userStatus = YMKChurnRecoveryEvent.UserType.cancel_free_trial;
        // The display string and the numeric value describe the same price, 24.99, so text built
        // from either one agrees.
        data.price = "$24.99";
        data.priceValue = 24.99;
        SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
        dialog.show(activity.getSupportFragmentManager(), "churn");
        // The previews scroll on a 0 ms repost while shown, so the main looper is not idled here.
        activity.getSupportFragmentManager().executePendingTransactions();

        // isResumed is already true because executePendingTransactions moved the fragment to its
        // host's resumed state.
        assertTrue(dialog.isResumed());
        RecyclerView previews = dialog.requireView().findViewById(R.id.churn_recovery_dialog_recyclerView);
        assertTrue(previews.getAdapter().getItemCount() > 0);
        // A few of the looper's tasks lay the dialog out: its close button, Continue and the three links stand at
        // 48 dp, each with its word.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        float dp = activity.getResources().getDisplayMetrics().density;
        View close = dialog.requireView().findViewById(R.id.churn_recovery_dialog_cancel_button);
        // The close button must be at least 48 dp in both directions. At density 1.5 that means at
        // least 72 x 72 px.
        assertTrue(close.isShown() && close.getWidth() >= 48 * dp && close.getHeight() >= 48 * dp);
        for (int id : new int[] {R.id.churn_recovery_dialog_continue_button, R.id.churn_recovery_dialog_privacy_policy,
                R.id.churn_recovery_dialog_restore_purchase, R.id.churn_recovery_dialog_term_use}) {
            TextView button = dialog.requireView().findViewById(id);
            assertTrue(button.isShown() && button.getText().length() > 0 && button.getWidth() > 0 && button.getHeight() >= 48 * dp);
        }
    }
}
