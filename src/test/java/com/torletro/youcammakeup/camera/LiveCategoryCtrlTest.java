/*
 * Builds LiveCategoryCtrl on a real BaseFragmentActivity that shows the camera category layout.
 * The first test checks that the strip lays out several tabs with uppercased labels, and that
 * tapping MAKEUP reaches the listener. After the one-second throttle, tapping favourites with no
 * saved look shows an alert instead of reaching the listener. The second test inserts a highlight
 * SKU row and expects a face-contour link to that SKU to resolve to the HIGHLIGHT category.
 * tearDown destroys the activity if one was built and deletes the inserted row.
 */
package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.IdProvider;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

import app.multilayer.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The live camera's makeup categories (LiveCategoryCtrl), as the camera controller builds them from the screen's
 * category container, on the camera screen's layout with its GL preview view (the camera screen itself: see
 * CameraScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCategoryCtrlTest {

    private ActivityController<BaseFragmentActivity> screen;

    /**
     * Sets the layout after setup on a plain BaseFragmentActivity, so the controller finds its
     * container without the full camera screen running.
     */
    private Activity cameraScreen() {
        // The camera screen is a BaseFragmentActivity, as the tab strip's clicks cast it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        screen = Robolectric.buildActivity(BaseFragmentActivity.class).setup();
        Activity activity = screen.get();
        activity.setContentView(R.layout.activity_camera_look_category);
        return activity;
    }

    @After
    public void tearDown() {
        // Only the first test builds a screen; the SKU test leaves it null.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ChannelUnit.getDefaultChannelId());
        // Removes the row aSkuLinkOpensTheCategoryOfTheSkusSubType inserts, so the database
        // carries no extra SKU into other tests.
        db.delete(DatabaseHelper.getTableName(db, "Sku"), "skuGuid = ?", new String[] {"sku-hl"});
    }

    /** The strip's cell of the tab, scrolled into view. */
    private static View tabCell(Activity activity, LiveCategoryCtrl ctrl, LiveCategoryCtrl.TabCategory tab) {
        RecyclerView strip = activity.findViewById(R.id.categoryRecyclerView);
        int position = ctrl.getTabCategories().indexOf(tab);
        // A RecyclerView has a holder only for laid-out positions, so the tab is scrolled into
        // view and the looper idled before the holder lookup.
        strip.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theCategoryStripShowsItsTabsAndATappedTabReachesTheCamera() throws InterruptedException {
        Activity activity = cameraScreen();
        // The controller takes its category container from the layout set above.
        LiveCategoryCtrl ctrl = new LiveCategoryCtrl(activity.findViewById(R.id.liveCameraCategoryContainer), null, activity);
        List<LiveCategoryCtrl.TabCategory> picked = new ArrayList<>();
        // Only tab selections are recorded; live-category callbacks are ignored.
        ctrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onLiveCategorySelected(LiveCategoryCtrl.LiveCategory liveCategory) {
            }

            @Override
            public void onTabCategorySelected(LiveCategoryCtrl.TabCategory tabCategory) {
                picked.add(tabCategory);
            }
        });
        // Idling lets the strip's adapter lay out its children before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // The strip shows its tabs side by side.
        assertTrue(((RecyclerView) activity.findViewById(R.id.categoryRecyclerView)).getChildCount() > 1);
        View makeupTab = tabCell(activity, ctrl, LiveCategoryCtrl.TabCategory.MAKEUP);
        assertEquals(activity.getString(R.string.bottomToolBarTab_MAKEUP).toUpperCase(),
                ((TextView) makeupTab.findViewById(R.id.category)).getText().toString());
        assertTrue(ctrl.getLiveCategories().contains(LiveCategoryCtrl.LiveCategory.HIGHLIGHT));
        makeupTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(LiveCategoryCtrl.TabCategory.MAKEUP), picked);

        // The favourites tab opens only once a look is saved; with none it says so (a second later: taps are throttled).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reached only after the one-second wait above, so the throttle does not drop this tap.
        tabCell(activity, ctrl, LiveCategoryCtrl.TabCategory.FAVORITE_LOOKS).performClick();
        // Waits up to about 10 seconds for the alert, idling the looper each round.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_text);
        assertEquals(activity.getString(R.string.preset_no_favorite_looks_message), message.getText().toString());
        // Still only MAKEUP: the favourites tap showed the alert and never reached the listener.
        assertEquals(1, picked.size());
    }

    @Test
    public void aSkuLinkOpensTheCategoryOfTheSkusSubType() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ChannelUnit.getDefaultChannelId());
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("skuGuid", "sku-hl");
        // The row is written in the language IdProvider reports, alongside face contour's feature
        // type and the highlight subtype.
        row.put("language", IdProvider.getId());
        row.put("featureType", BeautyMode.FACE_CONTOUR.getFeatureType().toString());
        row.put("featureSubtype", "highlight");
        row.put("isDeleted", 0);
        db.insert(DatabaseHelper.getTableName(db, "Sku"), null, row);

        Intent link = new Intent().putExtra("SkuType", "face_contour_pattern").putExtra("SkuGuid", "sku-hl");
        // The mode, the link and the SKU GUID together resolve to the SKU's subtype, highlight,
        // rather than to the mode alone.
        assertEquals(LiveCategoryCtrl.LiveCategory.HIGHLIGHT,
                LiveCategoryCtrl.LiveCategory.fromMode(BeautyMode.FACE_CONTOUR, link, "", "sku-hl"));
    }
}
