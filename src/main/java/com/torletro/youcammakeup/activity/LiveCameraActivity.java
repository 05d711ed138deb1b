/*
 * Live camera activity that, on state restore, rebuilds its launch intent from saved preferences
 * when the intent names neither a SKU nor a look.
 */
package com.torletro.youcammakeup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torletro.beautycircle.BeautyCirclePreferences;

public class LiveCameraActivity extends CameraActivity {
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs only when both the SKU and look GUID extras are null or empty. An intent that
        // carries either one is kept as it is.
        if (getIntent() != null && TextUtils.isEmpty(getIntent().getStringExtra("extra_sku_guid")) && TextUtils.isEmpty(getIntent().getStringExtra("extra_look_guid"))) {
            // The new intent holds only the live camera mode flag and the stored values. Any
            // preference that is not set becomes a null extra.
            Intent intent = new Intent();
            intent.putExtra("LiveCameraMode", true);
            intent.putExtra("extra_sku_guid", BeautyCirclePreferences.get().getString("PREF_SKU_GUID", null));
            intent.putExtra("extra_sku_pattern_guid", BeautyCirclePreferences.get().getString("PREF_SKU_PATTERN_GUID", null));
            intent.putExtra("extra_sku_type", BeautyCirclePreferences.get().getString("PREF_SKU_TYPE", null));
            intent.putExtra("extra_sku_item_guid", BeautyCirclePreferences.get().getString("PREF_SKU_ITEM_GUID", null));
            intent.putExtra("extra_history_sku_list", BeautyCirclePreferences.get().getString("PREF_HISTORY_SKU_INFO", null));
            intent.putExtra("extra_look_guid", BeautyCirclePreferences.get().getString("PREF_LOOK_GUID", null));
            intent.putExtra("extra_download_url", BeautyCirclePreferences.get().getString("PREF_LOOK_DOWNLOAD_URL", null));
            setIntent(intent);
        }
    }
}
