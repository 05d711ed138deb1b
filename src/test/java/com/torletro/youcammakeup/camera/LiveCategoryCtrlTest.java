package com.torletro.youcammakeup.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.IdProvider;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;

import app.multilayer.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The live camera's makeup categories (LiveCategoryCtrl), as the camera controller builds them from the screen's
 * category container. The camera screen itself stops at its GL preview view (Robolectric has no EGL), so the
 * look-category layout is inflated here with a plain frame in the preview view's place.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveCategoryCtrlTest {

    private static Activity cameraScreen(Intent intent) {
        // The camera screen is a BaseFragmentActivity, as the tab strip's clicks cast it.
        Activity activity = Robolectric.buildActivity(BaseFragmentActivity.class, intent).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return name.endsWith("GPUImageCameraView") ? new FrameLayout(context, attrs) : null;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });
        activity.setContentView(inflater.inflate(R.layout.activity_camera_look_category, null));
        return activity;
    }

    @After
    public void tearDown() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ChannelUnit.getDefaultChannelId());
        db.delete(DatabaseHelper.getTableName(db, "Sku"), "skuGuid = ?", new String[] {"sku-hl"});
    }

    @Test
    public void theCategoryStripShowsItsTabsAndATappedTabReachesTheCamera() {
        Activity activity = cameraScreen(new Intent());
        LiveCategoryCtrl ctrl = new LiveCategoryCtrl(activity.findViewById(R.id.liveCameraCategoryContainer), null, activity);
        List<LiveCategoryCtrl.TabCategory> picked = new ArrayList<>();
        ctrl.setListener(new LiveCategoryCtrl.CategoryListener() {
            @Override
            public void onLiveCategorySelected(LiveCategoryCtrl.LiveCategory liveCategory) {
            }

            @Override
            public void onTabCategorySelected(LiveCategoryCtrl.TabCategory tabCategory) {
                picked.add(tabCategory);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = activity.findViewById(R.id.categoryRecyclerView);
        int makeup = ctrl.getTabCategories().indexOf(LiveCategoryCtrl.TabCategory.MAKEUP);
        strip.scrollToPosition(makeup);
        shadowOf(Looper.getMainLooper()).idle();
        TextView makeupTab = strip.findViewHolderForAdapterPosition(makeup).itemView.findViewById(R.id.category);
        assertEquals(activity.getString(R.string.bottomToolBarTab_MAKEUP).toUpperCase(), makeupTab.getText().toString());
        assertTrue(ctrl.getLiveCategories().contains(LiveCategoryCtrl.LiveCategory.HIGHLIGHT));
        strip.findViewHolderForAdapterPosition(makeup).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(LiveCategoryCtrl.TabCategory.MAKEUP), picked);
    }

    @Test
    public void aSkuLinkOpensTheCategoryOfTheSkusSubType() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase(ChannelUnit.getDefaultChannelId());
        android.content.ContentValues row = new android.content.ContentValues();
        row.put("skuGuid", "sku-hl");
        row.put("language", IdProvider.getId());
        row.put("featureType", BeautyMode.FACE_CONTOUR.getFeatureType().toString());
        row.put("featureSubtype", "highlight");
        row.put("isDeleted", 0);
        db.insert(DatabaseHelper.getTableName(db, "Sku"), null, row);

        Intent link = new Intent().putExtra("SkuType", "face_contour_pattern").putExtra("SkuGuid", "sku-hl");
        assertEquals(LiveCategoryCtrl.LiveCategory.HIGHLIGHT,
                LiveCategoryCtrl.LiveCategory.fromMode(BeautyMode.FACE_CONTOUR, link, "", "sku-hl"));
    }
}
