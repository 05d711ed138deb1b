/*
 * Draws a focus indicator bitmap scaled into a square centered on a chosen point. loadBitmaps
 * decodes the normal, error and ok bitmaps and reads the square's half size, and setFocusCenter
 * positions the square. showFocus shows the normal bitmap and cancels any pending hide.
 * showFocusResult swaps in the ok or error bitmap and schedules hideFocusTask after one second.
 * recycleBitmaps frees the bitmaps, after which onDraw draws nothing until loadBitmaps runs again.
 */
package com.pf.makeupcam.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class FocusAreaView extends View {
    /**
     * The order matters: loadBitmaps reads index 0 as the normal bitmap, 1 as error and 2 as ok.
     */
    public final static int[] FOCUS_DRAWABLE_IDS = new int[] {
        R.drawable.focus,
            R.drawable.focus_error,
            R.drawable.focus_ok,
    };

    public final RectF focusRect = new RectF();
    /**
     * Created with the constructing thread's looper, so delayed hides run on that thread.
     */
    public final Handler handler = new Handler();
    public final Runnable hideFocusTask = new Runnable() {

        @Override
        public void run() {
            focusShown = false;
            invalidate();
        }
    };
    public boolean focusShown;
    public Bitmap focusBitmap;
    public Bitmap errorBitmap;
    public Bitmap okBitmap;
    public Bitmap currentBitmap;
    public float focusExtendHalfSize;
    public FocusAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hideFocusNow() {
        // Cancels any scheduled hide, then hides at once on the calling thread; invalidate inside
        // the task needs the UI thread.
        this.handler.removeCallbacks(this.hideFocusTask);
        this.hideFocusTask.run();
    }

    public void loadBitmaps() {
        // currentBitmap acts as the loaded flag: when it is non-null the bitmaps are already
        // decoded, so repeat calls do nothing.
        if(currentBitmap != null) return;
        Resources res = this.getResources();
        this.focusBitmap = BitmapFactory.decodeResource(res, FOCUS_DRAWABLE_IDS[0]);
        this.errorBitmap = BitmapFactory.decodeResource(res, FOCUS_DRAWABLE_IDS[1]);
        this.okBitmap = BitmapFactory.decodeResource(res, FOCUS_DRAWABLE_IDS[2]);
        this.currentBitmap = this.focusBitmap;
        this.focusExtendHalfSize = (float)res.getDimensionPixelSize(R.dimen.focus_area_extend_half_width_height);
    }

    public void recycleBitmaps() {
        // When nothing is loaded, returns early so recycle is never called on null fields.
        if(currentBitmap == null) return;
        this.focusBitmap.recycle();
        this.errorBitmap.recycle();
        this.okBitmap.recycle();
        this.currentBitmap = null;
        this.focusBitmap = null;
        this.errorBitmap = null;
        this.okBitmap = null;
    }

    public void setFocusCenter(float centerX, float centerY) {
        // With half size 40 and center (100, 200), the square becomes (60, 160, 140, 240);
        // loadBitmaps must run first or the half size is 0.
        this.focusRect.set(centerX - this.focusExtendHalfSize, centerY - this.focusExtendHalfSize, centerX + this.focusExtendHalfSize, centerY + this.focusExtendHalfSize);
    }

    public void showFocus() {
        this.focusShown = true;
        this.currentBitmap = this.focusBitmap;
        this.handler.removeCallbacks(this.hideFocusTask);
        // postInvalidate lets this be called off the UI thread.
        this.postInvalidate();
    }

    public void showFocusResult(boolean success) {
        this.currentBitmap = (success ? this.okBitmap : this.errorBitmap);
        this.postInvalidate();
        // A showFocus within that second removes this pending hide.
        this.handler.postDelayed(this.hideFocusTask, 1000L);
    }

    public RectF getFocusRect() {
        return focusRect;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (this.focusShown && this.currentBitmap != null)
            canvas.drawBitmap(this.currentBitmap, null, this.focusRect, null);
    }
}
