/*
 * A level-list drawable for a seek bar's progress layer whose intrinsic height comes from a
 * dimension resource, and which keeps that fixed height when given taller bounds by centring
 * itself vertically inside them.
 */
package com.torletro.youcammakeup.unit;

import android.graphics.drawable.LevelListDrawable;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

/**
 * A drawable for styling the progress in seek bar.
 */
public class ProgressLevelDrawable extends LevelListDrawable {
    public final int height;

    public ProgressLevelDrawable() {
        this.height = ResourceUtils.getDimensionPixels(R.dimen.t2dp);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return super.getIntrinsicWidth();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Centres the drawable vertically: with top 0, bottom 40 and an intrinsic height of 6, the
        // bounds become 17 to 23.
        super.setBounds(left, (top + bottom - getIntrinsicHeight()) / 2, right, (top + bottom + getIntrinsicHeight()) / 2);
    }
}
