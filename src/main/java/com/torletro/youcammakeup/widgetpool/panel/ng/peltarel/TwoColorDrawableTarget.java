/*
 * Glide target that puts a loaded two-colour bitmap into a TwoColorsHolder's texture view;
 * onLoadCleared restores the placeholder, which may be null, so a cleared request leaves no old
 * bitmap. Both callbacks cast colorTextureView, so it must be an ImageView.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class TwoColorDrawableTarget extends CustomTarget<Bitmap>
{
    private final PeltaRelPaletteAdapter.ViewHolder.TwoColorsHolder holder;

    public TwoColorDrawableTarget(PeltaRelPaletteAdapter.ViewHolder.TwoColorsHolder aHolder)
    {
        super();

        holder = aHolder;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        ((ImageView) holder.colorTextureView).setImageBitmap(resource);
    }
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        ((ImageView) holder.colorTextureView).setImageDrawable(placeholder);
    }
}
