/*
 * Video view that by default sizes itself to the given width with a height of sixteen ninths of
 * that width. Once enableCropHeight is called, it switches back to normal VideoView measuring.
 */
package com.torletro.youcammakeup.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CropHeightVideoView extends VideoView {
    public boolean cropHeightEnabled = false;

    public CropHeightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableCropHeight() {
        this.cropHeightEnabled = true;
        // Needed so the new measuring mode takes effect without waiting for another layout pass.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeaSpec, int heightMeaSpec) {
        if (cropHeightEnabled) {
            super.onMeasure(widthMeaSpec, heightMeaSpec);
            return;
        }

        // height is 16/9 of the measured width
        int _mWidth = MeasureSpec.getSize(widthMeaSpec);
        float  scaleFactor = 9 / 16f;
        // Dividing by 9/16 multiplies by 16/9, so a width of 900 gives a height of 1600. The
        // height spec is ignored entirely.
        int _mHeight = (int) (_mWidth / scaleFactor);

        setMeasuredDimension(_mWidth, _mHeight);
    }
}
