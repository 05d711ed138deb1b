/*
 * Reuses the PostActivity screen but hides its general bottom bar; the null check lets layouts
 * without that view load without crashing.
 */
package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.view.View;

import com.torletro.beautycircle.controller.activity.PostActivity;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public final class AiBaPostActivity extends PostActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mGeneralBottomBar = findViewById(R.id.general_bottom_bar);
        if (mGeneralBottomBar != null)
            mGeneralBottomBar.setVisibility(View.GONE);
    }
}
