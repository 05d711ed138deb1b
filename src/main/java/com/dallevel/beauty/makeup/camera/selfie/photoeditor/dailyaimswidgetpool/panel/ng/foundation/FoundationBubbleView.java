/*
 * Draws a bubble image at the point where the user touches down. It grows and shrinks in two
 * animations played one after the other, vibrates, and tells an optional listener. Two delayed
 * tasks run on the same Handler: one hides the bubble after 1.5 s and one ends the whole effect
 * after 3.5 s. Each new touch restarts both timers. dismiss runs both tasks at once and is called
 * when the view leaves the window.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.foundation;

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
import imaging.BitmapUtils;

public class FoundationBubbleView extends View {
    /**
     * In Vibrator pattern form: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 100 ms.
     */
    private static final long[] vibratePattern = new long[]{0, 100, 200, 100};

    private final RectF anchorRect = new RectF();
    private final RectF bubbleRect = new RectF();
    /**
     * A null interpolator makes the scale step linearly through 1.5, 1.0, 1.2 and 0.8 over 300 ms.
     */
    private final ValueAnimator bounceAnimator = ValueAnimator.ofFloat(1.5f, 1.0f, 1.2f, 0.8f).setDuration(300);
    /**
     * Starts at 0.8, where the bounce ends, and settles at full size.
     */
    private final ValueAnimator settleAnimator = ValueAnimator.ofFloat(0.8f, 1.0f).setDuration(200);
    private final AnimatorSet animatorSet = new AnimatorSet();

    private Bitmap bubbleBitmap;
    private Vibrator vibrator;

    /**
     * Created in the constructor, so the delayed tasks run on the constructing thread's looper.
     */
    final Handler handler = new Handler();
    private boolean visible;
    BubbleListener listener;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops any vibration and scaling still running. This task does not clear visible;
            // hideRunnable does that.
            vibrator.cancel();
            animatorSet.cancel();
            if (listener != null) {
                listener.onBubbleDismissed();
            }
            invalidate();
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            visible = false;
            invalidate();
        }
    };

    public FoundationBubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoundationBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor the vibrator, bitmap and animators are not set up.
        if (isInEditMode()) return;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        bubbleBitmap = BitmapUtils.decodeResource(getResources(), R.drawable.pad);
        // Field initializers run before the constructor body, so scaleListener is already set here
        // despite being declared below.
        bounceAnimator.addUpdateListener(scaleListener);
        bounceAnimator.setInterpolator(null);
        settleAnimator.addUpdateListener(scaleListener);
        settleAnimator.setInterpolator(new BounceInterpolator());
        // bounceAnimator runs first, then settleAnimator.
        animatorSet.playSequentially(bounceAnimator, settleAnimator);
    }

    // Scales the bubble around the center of the touched point.
    private final ValueAnimator.AnimatorUpdateListener scaleListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float factor = (float) animation.getAnimatedValue();
            // The bubble is offset by half the size change so it stays centered on the anchor.
            // With a 100 px wide bitmap and factor 1.5, the delta is -25, so left moves 25 px out
            // and the width becomes 150.
            float dstWidthDelta = (1 - factor) * bubbleBitmap.getWidth() / 2;
            float dstHeightDelta = (1 - factor) * bubbleBitmap.getHeight() / 2;

            bubbleRect.left = anchorRect.left + dstWidthDelta;
            bubbleRect.top = anchorRect.top + dstHeightDelta;
            bubbleRect.right = bubbleRect.left + bubbleBitmap.getWidth() * factor;
            bubbleRect.bottom = bubbleRect.top + bubbleBitmap.getHeight() * factor;

            invalidate();
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed;
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view. Every
        // other action goes to the default handling.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            consumed = true;
            showBubble(event);
        } else {
            consumed = super.onTouchEvent(event);
        }

        return consumed;
    }

    private void showBubble(MotionEvent event) {
        // Centers the bitmap at its natural size on the touch point.
        bubbleRect.left = event.getX() - bubbleBitmap.getWidth() / 2f;
        bubbleRect.top = event.getY() - bubbleBitmap.getHeight() / 2f;
        bubbleRect.right = bubbleRect.left + bubbleBitmap.getWidth();
        bubbleRect.bottom = bubbleRect.top + bubbleBitmap.getHeight();
        // The anchor keeps the unscaled rect that the scale listener measures from.
        anchorRect.set(bubbleRect);
        visible = true;
        // Cancelling first restarts the sequence from 1.5 when a touch lands mid-animation.
        animatorSet.cancel();
        animatorSet.start();
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(vibratePattern, -1);
        if (listener != null) {
            listener.onBubbleShown();
        }

        // The bubble disappears after 1.5 s; the whole touch is dismissed after 3.5 s.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1500);

        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 3500);
    }

    void dismiss() {
        handler.removeCallbacks(hideRunnable);
        handler.removeCallbacks(dismissRunnable);
        // Hides first and then runs the dismiss steps. The pending callbacks were removed above,
        // so neither task runs a second time later.
        hideRunnable.run();
        dismissRunnable.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (visible) {
            // A null source rect draws the whole bitmap, scaled into bubbleRect.
            canvas.drawBitmap(bubbleBitmap, null, bubbleRect, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears pending callbacks and stops vibration before the view leaves its window.
        dismiss();
        super.onDetachedFromWindow();
    }
}
