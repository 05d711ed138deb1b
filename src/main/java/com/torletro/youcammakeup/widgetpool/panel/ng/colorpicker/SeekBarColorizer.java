/*
 * Recolors a SeekBar's progress track and thumb. Both are expected to be LayerDrawables, with a
 * GradientDrawable track at layer 0 and a colorable thumb at layer 1. Preview calls change the
 * current drawables in place. Other calls build a mutated copy from the drawable's ConstantState
 * and install it, so other views sharing that state keep their look.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.pf.common.utility.Log;

public final class SeekBarColorizer {

    public static void setSingleColorGradient(@NonNull final SeekBar seekBar, @ColorInt final int rgb) {
        // OR-ing with 0xff000000 makes the end color opaque, so rgb 0x336699 becomes 0xff336699.
        SeekBarColorizer.setProgressColors(seekBar, new int[]{-16777216, 0xff000000 | rgb}, false);
    }

    public static void setRainbowGradient(@NonNull final SeekBar seekBar) {
        SeekBarColorizer.setProgressColors(seekBar, new int[]{-65536, -256, -16711936, -16711681, -16776961, -65281, -65536}, false);
    }

    /**
     * Layer 0 must be a GradientDrawable, or the cast throws ClassCastException.
     */
    public static void setProgressColors(@NonNull final SeekBar seekBar, @ColorInt @NonNull final int[] colors, boolean forPreview) {
        LayerDrawable progressDrawable = (LayerDrawable) seekBar.getProgressDrawable();
        if (forPreview) {
            GradientDrawable backgroundDrawable = (GradientDrawable) progressDrawable.getDrawable(0);
            backgroundDrawable.setColors(colors);
        } else {
            final Drawable.ConstantState constantState = progressDrawable.getConstantState();
            if (constantState != null) {
                // mutate() gives the copy its own state, so setColors does not reach other
                // drawables built from the same resource.
                LayerDrawable newDrawable = (LayerDrawable) constantState.newDrawable().mutate();
                GradientDrawable backgroundDrawable = (GradientDrawable) newDrawable.getDrawable(0);
                backgroundDrawable.setColors(colors);
                seekBar.setProgressDrawable(newDrawable);
            } else {
                Log.error("ColorSeekBars", "ConstantState is null");
            }
        }
    }

    public static void setWhiteToColorGradient(@NonNull final SeekBar seekBar, @ColorInt final int rgb) {
        setProgressColors(seekBar, new int[]{-1, 0xff000000 | rgb}, false);
    }

    public static void setThumbColor(@NonNull final SeekBar seekBar, @ColorInt final int rgb, boolean forPreview) {
        LayerDrawable thumbDrawable = (LayerDrawable) seekBar.getThumb();
        if (forPreview) {
            // Layer 1 receives the color as a SRC_OVER color filter.
            thumbDrawable.getDrawable(1).setColorFilter(rgb, PorterDuff.Mode.SRC_OVER);
        } else {
            final Drawable.ConstantState constantState = thumbDrawable.getConstantState();
            if (constantState != null) {
                LayerDrawable newDrawable = (LayerDrawable) constantState.newDrawable().mutate();
                newDrawable.getDrawable(1).setColorFilter(rgb, PorterDuff.Mode.SRC_OVER);
                seekBar.setThumb(newDrawable);
            } else {
                Log.error("ColorSeekBars", "ConstantState is null");
            }
        }
    }

}
