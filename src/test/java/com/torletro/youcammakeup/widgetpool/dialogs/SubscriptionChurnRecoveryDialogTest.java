package com.torletro.youcammakeup.widgetpool.dialogs;

import static org.junit.Assert.assertTrue;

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
        data.price = "$24.99";
        data.priceValue = 24.99;
        SubscriptionChurnRecoveryDialog dialog = SubscriptionChurnRecoveryDialog.newInstance(data);
        dialog.show(activity.getSupportFragmentManager(), "churn");
        // The previews scroll on a 0 ms repost while shown, so the main looper is not idled here.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(dialog.isResumed());
        RecyclerView previews = dialog.requireView().findViewById(R.id.churn_recovery_dialog_recyclerView);
        assertTrue(previews.getAdapter().getItemCount() > 0);
    }
}
