/*
 * Progress pie for live recording that uses a fixed circle drawable as its image, loaded once at
 * construction.
 */
package com.torletro.youcammakeup.video;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.PieProgressView;

public class LiveRecordingProgressView extends PieProgressView {
    public LiveRecordingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadBitmap();
    }

    public final void loadBitmap() {
        // Skips decoding the drawable in the layout editor preview.
        if (isInEditMode()) {
            return;
        }

        setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_vmode_cicle_ing));
    }
}
