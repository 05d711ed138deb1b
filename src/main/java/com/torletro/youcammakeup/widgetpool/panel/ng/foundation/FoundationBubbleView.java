/*
 * Draws a bubble bitmap centred on each touch-down, animates its scale, vibrates and reports to an
 * optional listener. A down restarts the expand-then-bounce animator set and reschedules two
 * timers on one handler. After 1500 ms showRunnable stops drawing the bubble. After 3500 ms
 * hideRunnable stops the vibration and animation and calls onBubbleHidden. dismiss runs both
 * immediately, and detaching from the window calls dismiss.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.foundation;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ImageUtils2;

import bubble.FoundationBubbleListener;

public class FoundationBubbleView extends View {

    public Bitmap bubbleBitmap;
    public final RectF startRect = new RectF();
    public final RectF currentRect = new RectF();

    /**
     * The scale goes 1.5, 1.0, 1.2, 0.8 over 300 ms; the constructor makes it linear.
     */
    public final ValueAnimator expandAnimator = ValueAnimator.ofFloat(1.5F, 1.0F, 1.2F, 0.8F).setDuration(300);
    /**
     * This runs after the expand animator, from 0.8 back to 1.0 over 200 ms, so one full animation
     * lasts 500 ms.
     */
    public final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(0.8F, 1.0F).setDuration(200);
    public final AnimatorSet animatorSet = new AnimatorSet();
    /**
     * Bound to the looper of the thread that creates the view, which is where both runnables run.
     */
    public final Handler handler = new Handler();
    public final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            vibrator.cancel();
            animatorSet.cancel();
            if (listener != null) {
                listener.onBubbleHidden();
            }
            invalidate();
        }
    };
    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            visible = false;
            invalidate();
        }
    };

    /**
     * This pattern waits 0 ms, vibrates 100 ms, pauses 200 ms and vibrates 100 ms. startBubble
     * passes a repeat index of -1, so it plays once.
     */
    public static final long[] VIBRATE_PATTERN = { 0, 100, 200, 100 };
    public Vibrator vibrator;

    public FoundationBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoundationBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor the vibrator, bitmap and animator wiring are skipped, so touch and
        // draw paths that use them expect a real device.
        if (isInEditMode()) {
            return;
        }
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        bubbleBitmap = ImageUtils2.decodeResource(getResources(), R.drawable.pad);

        // Instance field initializers run before this constructor body, so the listener declared
        // below is already set here.
        expandAnimator.addUpdateListener(animatorUpdateListener);
        expandAnimator.setInterpolator(null);
        bounceAnimator.addUpdateListener(animatorUpdateListener);
        bounceAnimator.setInterpolator(new BounceInterpolator());
        animatorSet.playSequentially(expandAnimator, bounceAnimator);
    }

    /**
     * Scales the bubble about its centre. With a 100 px wide bitmap at scale 1.5, dx is -25, so
     * left moves 25 px out and the width becomes 150, which keeps the centre where the touch was.
     */
    public final ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            float dx = (1.0F - scale) * bubbleBitmap.getWidth() / 2F;
            float dy = (1.0F - scale) * bubbleBitmap.getHeight() / 2F;
            currentRect.left = startRect.left + dx;
            currentRect.top = startRect.top + dy;
            currentRect.right = currentRect.left + bubbleBitmap.getWidth() * scale;
            currentRect.bottom = currentRect.top + bubbleBitmap.getHeight() * scale;
            invalidate();
        }
    };

    public boolean visible;

    public FoundationBubbleListener listener;

    public final void startBubble(MotionEvent event) {
        // Centres the unscaled bitmap on the touch point. It reads bubbleBitmap, so it needs the
        // full constructor path.
        currentRect.left = event.getX() - bubbleBitmap.getWidth() / 2F;
        currentRect.top = event.getY() - bubbleBitmap.getHeight() / 2F;
        currentRect.right = currentRect.left + bubbleBitmap.getWidth();
        currentRect.bottom = currentRect.top + bubbleBitmap.getHeight();

        // startRect keeps this unscaled placement as the base that every animation frame scales
        // from.
        startRect.set(currentRect);
        visible = true;
        // Cancelling first makes a second touch restart the animation from the beginning.
        animatorSet.cancel();
        animatorSet.start();

        vibrator.vibrate(VIBRATE_PATTERN, -1);

        if (listener != null) {
            listener.onBubbleShown();
        }

        // Removing before posting means each new touch pushes both deadlines back instead of
        // stacking extra runs.
        handler.removeCallbacks(showRunnable);
        handler.postDelayed(showRunnable, 1500);
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3500);
    }

    public void dismiss() {
        // The posted timers are removed, so the dismiss listener is not called again later.
        handler.removeCallbacks(showRunnable);
        handler.removeCallbacks(hideRunnable);
        // Both bodies run even if no bubble was shown, so the listener gets onBubbleHidden on
        // every dismiss, including each detach.
        showRunnable.run();
        hideRunnable.run();
    }

    @Override
    public void onDetachedFromWindow() {
        dismiss();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            // The bitmap is stretched into currentRect, which the animator resizes frame by frame.
            canvas.drawBitmap(bubbleBitmap, null, currentRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true for the down claims the gesture, so later events reach this view.
                // Other actions go to the default handling.
                startBubble(event);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
