package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * A photo frame layer: a clip shown through its stencil (the frame's opening), empty until a photo
 * is put in; while selected it carries the editor's frame border.
 */
public class PhotoFrameClip extends PhotoClip {

    @Nullable
    private BorderRectangleClip frameBorder;

    public PhotoFrameClip(Context context, RectF rect) {
        super(context, rect);
    }

    public boolean isEmptyFrame() {
        return getImageSize().getWidthValue() == 0 || getImageSize().getHeightValue() == 0;
    }

    public void setFrameBorder(@Nullable BorderRectangleClip border) {
        frameBorder = border;
    }
}
