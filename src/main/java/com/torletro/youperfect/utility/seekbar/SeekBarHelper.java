package com.torletro.youperfect.utility.seekbar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torletro.youcammakeup.utility.ProgressMapper;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The effect panels' seek bar helpers: the dot that marks the middle (zero) of a two-way bar, and
 * the two-way bar's position of a value.
 */
public final class SeekBarHelper {

    private static final Map<SeekBar, CenterDot> DOTS = new WeakHashMap<>();

    private SeekBarHelper() {
    }

    /**
     * Shows (show) or removes a dot of the colour at the bar's centre, drawn over the bar and kept
     * at the centre when the bar is laid out again.
     */
    public static void setCenterDot(@NonNull SeekBar seekBar, int color, boolean show) {
        final CenterDot old = DOTS.remove(seekBar);
        if (old != null) {
            seekBar.getOverlay().remove(old);
            seekBar.removeOnLayoutChangeListener(old);
        }
        if (show) {
            final CenterDot dot = new CenterDot(color);
            dot.setBounds(0, 0, seekBar.getWidth(), seekBar.getHeight());
            seekBar.getOverlay().add(dot);
            seekBar.addOnLayoutChangeListener(dot);
            DOTS.put(seekBar, dot);
        }
    }

    /**
     * The two-way bar's position of a value from 0 to 200, 100 being the middle (no change): the
     * value less 100 on ProgressMapper's -100..100 scale.
     */
    public static int getBiDirectionProgress(int value) {
        return ProgressMapper.toSeekBarPosition(value - 100);
    }

    private static final class CenterDot extends Drawable implements android.view.View.OnLayoutChangeListener {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        CenterDot(int color) {
            paint.setColor(color);
        }

        @Override
        public void onLayoutChange(android.view.View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            setBounds(0, 0, right - left, bottom - top);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            final float radius = Math.min(getBounds().height() / 8f, 6f);
            canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
