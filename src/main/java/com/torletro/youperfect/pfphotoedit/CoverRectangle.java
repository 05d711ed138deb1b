package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

/**
 * The layer editor's cover: the photo under every other layer, fitted to the view. Other layers
 * are clipped to its stencil rect and follow it when the cover's ratio changes.
 */
public class CoverRectangle extends TextureRectangle {

    public CoverRectangle(Context context, RectF rect) {
        super(context, rect);
    }
}
