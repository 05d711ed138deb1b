/*
 * Drives the in-app store screen under Robolectric. Each test builds the activity from the intent
 * the settings build. It then hands the page's purchase or restore link straight to the web view's
 * client and checks that no purchase ends up recorded. Both tests report external storage as
 * mounted before the activity is built.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.utility.iap.IAPWebStoreHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IapStoreActivityTest {

    @Test
    public void settingsTriggerOpensTheStorePageAndABuyStaysUnpaid() {
        // Set before the activity is built, so the screen starts with storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The intent the settings' photo-quality item builds (SettingsHostApi).
        Intent intent = IapStoreActivity.createIntent(RuntimeEnvironment.getApplication(), "setting_photo_quality");
        IapStoreActivity activity = Robolectric.buildActivity(IapStoreActivity.class, intent).setup().get();
        // Runs the tasks posted to the main thread, so the page load has been requested before the
        // last loaded URL is read.
        ShadowLooper.idleMainLooper();

        String url = shadowOf(activity.webView).getLastLoadedUrl();
        // The source string given to createIntent travels to the page as its utm_source query
        // value.
        assertTrue(url, url.contains("utm_source=setting_photo_quality"));
        assertFalse(activity.isFinishing());

        // The page's buy button opens its purchase link; the billing stand-in answers
        // unavailable, so the page shows the purchase error and nothing is bought.
        shadowOf(activity.webView).getWebViewClient()
                .shouldOverrideUrlLoading(activity.webView, "ymk://iap_purchase?target=ymk_pro_version");
        // Lets the purchase answer posted to the main thread be handled before the state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(IAPInfo.getInstance().hasPurchased());
        assertFalse(activity.isFinishing());
        // The toast carries a custom view, so its message is read from that view's toastText
        // child.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastText);
        assertEquals(activity.getString(R.string.purchase_error), toast.getText().toString());
    }

    @Test
    public void restoreAsksTheBillingStandInAndReportsNothingRestored() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = IapStoreActivity.createIntent(RuntimeEnvironment.getApplication(), "setting_photo_quality");
        IapStoreActivity activity = Robolectric.buildActivity(IapStoreActivity.class, intent).setup().get();
        List<String> results = new ArrayList<>();
        // Each callback is recorded as "type:result", so one exact pair can be looked for among
        // everything the helper reports.
        IAPWebStoreHelper.IapWebStoreCallback listener = (result, type, response) -> results.add(type + ":" + result);
        IAPWebStoreHelper.registerCallback(listener);

        // The page's restore link queries the purchases; the billing stand-in has none to give.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "ymk://iap_restore");
        ShadowLooper.idleMainLooper();
        // Unregistered before the assertions, so the static registration ends even when an
        // assertion fails.
        IAPWebStoreHelper.unregisterCallback(listener);
        // Checked with contains, because the helper may report other callbacks besides the restore
        // one.
        assertTrue(results.toString(), results.contains("iap_restore:" + IAPWebStoreHelper.STATUS_FAIL));
        assertFalse(IAPInfo.getInstance().hasPurchased());
    }
}
