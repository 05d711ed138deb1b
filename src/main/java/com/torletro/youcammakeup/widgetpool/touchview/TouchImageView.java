/*
 * Shows a bitmap in an ImageView through a Matrix that the user can pan, pinch-zoom and
 * double-tap-zoom while the image stays inside the view bounds. onMeasure fits the bitmap and
 * computes margins, display size and scroll range. The touch listener installed in init then
 * updates matrix, currentScale and the cached transX/transY on each event, and onDraw continues a
 * released drag as a decaying fling. clampTranslate, updateScrollRange and updateEdgeFlags all
 * share these fields, so the scale must change before the scroll range is recomputed. The matrix
 * values must also be re-read before any bound check. A single tap is reported after a 300 ms
 * Timer delay through a Handler, and each handled event pushes the matrix to a sync listener.
 */
package com.torletro.youcammakeup.widgetpool.touchview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import we.TouchPointers;

@SuppressLint("NewApi")
public class TouchImageView extends ImageView {

    /**
     * Lets another party mirror this view: onMatrixChanged receives the matrix after every handled
     * touch event and every fling step, and onTouchEnded fires on ACTION_UP.
     */
    public static interface TouchSyncListener {
        void onTouchEnded(TouchImageView view);
        void onMatrixChanged(Matrix matrix);
    }
    
    /**
     * Ignores both callbacks so the view can call syncListener without null checks;
     * setTouchLSyncListener substitutes it for null.
     */
    public final static TouchSyncListener NO_OP_LISTENER= new TouchSyncListener() {
        @Override
        public void onTouchEnded(TouchImageView view) {}
        
        @Override
        public void onMatrixChanged(Matrix matrix) {}        
    };

    // These matrices will be used to move and zoom image
    public Matrix matrix = new Matrix();
    /**
     * Snapshot of matrix taken on ACTION_DOWN, ACTION_POINTER_DOWN and ACTION_POINTER_UP.
     */
    public Matrix savedMatrix = new Matrix();

    /*
     * Different modes supported by the touch image view
     */
    public int touchMode = 0;

    /**
     * touchMode is 0 when no gesture is active. It is DRAG after the first finger goes down, and
     * ZOOM once a second finger lands more than 10 px away or the scale detector begins.
     */
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /*
     * Last events which are held in the matrices
     */
    public PointF lastPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Where the first finger went down; ACTION_UP compares against it to tell a tap (under 10 px
     * on both axes) from a drag, and a double-tap zoom-in is centred on it.
     */
    public PointF downPoint = new PointF();

    /*
     * These are used to determine the zoom level of the view
     */
    public float currentScale = 1;
    /**
     * currentScale is relative to the fitted size set in onMeasure, so 1 means the fitted bitmap
     * and 4 means four times that.
     */
    public float minScale = 1;
    public float maxScale = 4;

    /*
     * These fields will provide necessary clipping of the view
     */
    public float marginX;
    /**
     * Example: a 1000x500 view with a 500x500 bitmap fits at scale min(2, 1) = 1, giving marginX =
     * (1000 - 500) / 2 = 250, marginY = 0 and displayWidth = 500.
     */
    public float marginY;
    public float displayWidth;
    public float displayHeight;
    public float viewWidth;
    public float viewHeight;
    public float bitmapWidth;
    public float bitmapHeight;

    /*
     * These are fields provide the calculation to determine the panning scale of the view
     */
    public float scrollRangeX;
    /**
     * How far the translation may go negative on each axis. With the example above at scale 2,
     * scrollRangeX = 2000 - 1000 - 2*250*2 = 0 and scrollRangeY = 1000 - 500 - 0 = 500, so transX
     * stays at 0 and transY may run from -500 to 0.
     */
    public float scrollRangeY;

    /**
     * Finger spacing at the last applied fallback pinch step; it is the divisor of the next pinch
     * ratio.
     */
    public float pinchDistance = 1;
    /**
     * Scratch array filled by Matrix.getValues in updateMatrixValues; it is allocated in init, so
     * init must run before any bound check.
     */
    public float[] matrixValues;

    public boolean flinging;
    public PointF scrollDelta = new PointF(0, 0);
    /**
     * Drag speed in px per ms, damped by 0.9. onDraw multiplies scrollDelta by it for each fling
     * step and decays it by another 0.9 per frame.
     */
    public float flingVelocity;
    public long lastMoveTime;
    /**
     * Time of the last lone tap; a second tap within 600 ms counts as a double tap and resets this
     * to 0, so a third tap starts a new pair.
     */
    public long lastTapTime;

    public boolean touchInProgress = true;
    public boolean touchEnabled = true;

    /**
     * Recomputed by updateEdgeFlags after each clamp or fallback pinch step; a side counts as
     * reached within 10 px.
     */
    public boolean atLeftEdge;
    public boolean atRightEdge;
    public boolean atTopEdge;
    public boolean atBottomEdge;

    /**
     * When true, onMeasure uses the larger of the two fit ratios so the bitmap covers the view;
     * otherwise it uses the smaller so the whole bitmap fits.
     */
    public boolean fillViewport;

    /**
     * Holds the pending single-tap click; a second tap that arrives before it fires cancels it.
     */
    public Timer doubleTapTimer;
    public Handler clickHandler;
    public OnClickListener clickListener;
    public OnTouchListener touchListener;
    /**
     * Typed as Object and cast where used; while it is non-null, ScaleListener does the zooming
     * and the manual pinch branch in ACTION_MOVE is skipped.
     */
    public Object scaleDetector;
    public final Context context;
    /**
     * Never null; setTouchLSyncListener maps null to NO_OP_LISTENER.
     */
    public TouchSyncListener syncListener = NO_OP_LISTENER;
    /**
     * The image the view is bound to; a load that ends after the view was bound to another image
     * is dropped.
     */
    public long imageId;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Assigned before init(), which builds the ScaleGestureDetector from this field.
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchImageView);
        fillViewport = a.getBoolean(R.styleable.TouchImageView_android_fillViewport, false);
        a.recycle();
        init();
    }

    public void init() {
        clickHandler = new ClickHandler(this);
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // Installed through super because this class overrides setOnTouchListener to only store an
        // outside listener. The outside listener is called first and its return value ignored.
        super.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled view changes no state and returns false, leaving the event to
                // ImageView's default handling.
                if (!touchEnabled) return false;

                if (touchListener != null) {
                    touchListener.onTouch(v, event);
                }
                touchInProgress = true;

                TouchPointers pointers = TouchPointers.from(event);

                // The detector sees every event before the switch, so onScale may already have
                // changed the matrix.
                if (scaleDetector != null) {
                    ((ScaleGestureDetector) scaleDetector).onTouchEvent(event);
                }

                // Refreshes transX and transY so the branches below compare against the current
                // translation.
                updateMatrixValues();

                PointF curr = new PointF(pointers.getX(), pointers.getY());

                switch (pointers.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        flinging = false;
                        if (touchMode == DRAG) {
                            float deltaX = curr.x - lastPoint.x;
                            float deltaY = curr.y - lastPoint.y;

                            long moveTime = System.currentTimeMillis();
                            // Pixel distance over milliseconds since the last applied move, damped
                            // by 0.9; moving 20 px in 10 ms gives 1.8. Equal points at an equal
                            // time give 0/0 = NaN, and that move is skipped without updating
                            // lastPoint.
                            float velocity = (float) distance(curr, lastPoint) / (moveTime - lastMoveTime) * 0.9f;

                            if (!Float.isNaN(velocity)) // flinging event occurred
                            {
                                flingVelocity = velocity;
                                lastMoveTime = moveTime;

                                // clampTranslate limits the move so the translation stays within
                                // its scroll range, while scrollDelta keeps the raw delta for the
                                // fling.
                                clampTranslate(deltaX, deltaY);
                                scrollDelta.set(deltaX, deltaY);
                                lastPoint.set(curr.x, curr.y);
                            }
                        } else if (scaleDetector == null && touchMode == ZOOM) {
                            float touchDistance = spacingOf(pointers);
                            // requires two touch points and a spacing change between 10 and 50
                            if (event.getPointerCount() >= 2 && !(10f > Math.abs(pinchDistance - touchDistance)) && !(Math.abs(pinchDistance - touchDistance) > 50f)) {
                                // The ratio of new to previous spacing; spreading from 200 to 220
                                // px gives 1.1, and pinchDistance moves to 220 so the next step is
                                // relative to it.
                                float scale = touchDistance / pinchDistance;
                                pinchDistance = touchDistance;
                                float origScale = currentScale;
                                currentScale *= scale;

                                // With currentScale 3.8 and scale 1.1 the product 4.18 is capped
                                // at 4, and scale becomes 4 / 3.8 ≈ 1.053 so the matrix lands
                                // exactly on the limit.
                                if (currentScale > maxScale) {
                                    currentScale = maxScale;
                                    scale = maxScale / origScale;
                                } else if (currentScale < minScale) {
                                    currentScale = minScale;
                                    scale = minScale / origScale;
                                }

                                updateScrollRange();

                                // While either scaled side still fits the view, zoom about the
                                // view centre and recentre on zoom-out. Otherwise zoom about the
                                // finger midpoint, then pull the translation back into
                                // [-scrollRange, 0] on zoom-out.
                                if ((displayWidth * currentScale <= viewWidth) || (displayHeight * currentScale <= viewHeight)) {
                                    matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                                    if (scale < 1f) {
                                        updateMatrixValues();
                                        if (scale < 1f) {
                                            centerImage();
                                        }
                                    }
                                } else {
                                    PointF mp = midpoint(pointers);
                                    matrix.postScale(scale, scale, mp.x, mp.y);
                                    updateMatrixValues();
                                    if (scale < 1f) {
                                        if (transX < -scrollRangeX) {
                                            matrix.postTranslate(-(transX + scrollRangeX), 0);
                                        } else if (transX > 0) {
                                            matrix.postTranslate(-transX, 0);
                                        }
                                        if (transY < -scrollRangeY) {
                                            matrix.postTranslate(0, -(transY + scrollRangeY));
                                        } else if (transY > 0) {
                                            matrix.postTranslate(0, -transY);
                                        }
                                    }
                                }
                                updateEdgeFlags();
                            }
                        }
                        break;
                    // A second finger closer than 10 px leaves the mode as it was.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        pinchDistance = spacingOf(pointers);
                        if (pinchDistance > 10f) {
                            savedMatrix.set(matrix);
                            setMidpoint(midPoint, pointers);
                            touchMode = ZOOM;
                        }
                        break;
                    // Ending a pinch resets the mode so the remaining finger does not drag, and
                    // zeroes the velocity so the following ACTION_UP flings by zero.
                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        flingVelocity = 0;
                        savedMatrix.set(matrix);
                        pinchDistance = spacingOf(pointers);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        flinging = false;
                        savedMatrix.set(matrix);
                        lastPoint.set(pointers.getX(), pointers.getY());
                        downPoint.set(lastPoint);
                        touchMode = DRAG;
                        break;
                    // Sets flinging so onDraw continues the motion with the last scrollDelta and
                    // flingVelocity.
                    case MotionEvent.ACTION_UP:
                        flinging = true;
                        touchMode = 0;
                        int xDiff = (int) Math.abs(pointers.getX() - downPoint.x);
                        int yDiff = (int) Math.abs(pointers.getY() - downPoint.y);
                        // Movement under 10 px on both axes counts as a tap.
                        if (xDiff < 10 && yDiff < 10) {
                            long time = System.currentTimeMillis();
                            if (time - lastTapTime <= 600) // double tapped
                            {
                                if (doubleTapTimer != null) {
                                    doubleTapTimer.cancel();
                                }
                                // Toggles zoom: from scale 1 it zooms to maxScale around the tap
                                // point, and from any other scale it returns to minScale around
                                // the view centre, e.g. 2.5 scales by 1 / 2.5 = 0.4.
                                if (currentScale == 1) {
                                    float scale = maxScale / currentScale;
                                    matrix.postScale(scale, scale, downPoint.x, downPoint.y);
                                    currentScale = maxScale;
                                } else {
                                    matrix.postScale(minScale / currentScale, minScale / currentScale, viewWidth / 2, viewHeight / 2);
                                    currentScale = minScale;
                                }
                                updateScrollRange();
                                // A zero move only pulls the translation back into the new scroll
                                // range.
                                clampTranslate(0f, 0f);
                                lastTapTime = 0;
                            } else {
                                lastTapTime = time;
                                if (doubleTapTimer != null) {
                                    doubleTapTimer.cancel();
                                }
                                doubleTapTimer = new Timer();
                                // Posts the click after 300 ms unless a second tap cancels the
                                // timer first.
                                doubleTapTimer.schedule(new DoubleTapTask(), 300);
                            }
                            // Recentres after any tap at minimum scale.
                            if (currentScale == minScale) {
                                centerImage();
                            }
                        }
                        syncListener.onTouchEnded(TouchImageView.this);
                        break;
                }

                // Returning false still lets ImageView's own onTouchEvent run after the matrix is
                // applied.
                setImageMatrix(matrix);
                syncListener.onMatrixChanged(matrix);
                return false;
            }
        });
    }

    /**
     * Copies the scalar gesture state and shares the four PointF objects by reference, so later
     * set() calls on either view change both. The matrix, margins and display size are not copied.
     */
    public void copyStateFrom(TouchImageView src) {
        this.scrollRangeX = src.scrollRangeX;
        this.scrollRangeY = src.scrollRangeY;
        this.viewWidth = src.viewWidth;
        this.viewHeight = src.viewHeight;
        this.lastPoint = src.lastPoint;
        this.midPoint = src.midPoint;
        this.downPoint = src.downPoint;
        this.transX = src.transX;
        this.transY = src.transY;
        this.scrollDelta = src.scrollDelta;
        this.currentScale = src.currentScale;
        this.pinchDistance = src.pinchDistance;
        this.flingVelocity = src.flingVelocity;
        this.flinging = src.flinging;
    }

    /**
     * A pager may take a drag only while the image is not zoomed in; a zoomed image pans instead.
     */
    public boolean pagerCanScroll() {
        return currentScale <= minScale;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    /**
     * Only the matrix changes; currentScale and the scroll ranges keep their values.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        setImageMatrix(matrix);
    };

    /** Get point centered at avg of the two touches */
    public final PointF midpoint(TouchPointers pointers) {
        // Reads pointer indices 0 and 1, so the event needs at least two pointers, and any further
        // pointer is ignored.
        float x = pointers.getPointerX(0) + pointers.getPointerX(1);
        float y = pointers.getPointerY(0) + pointers.getPointerY(1);
        return new PointF(x / 2, y / 2);
    }

    /** Distance between two points */
    public final double distance(PointF one, PointF two) {
        return Math.sqrt(Math.pow(one.x - two.x, 2) + Math.pow(one.y - two.y, 2));
    }

    /** Save the midpoint of the touch event for zooming */
    public final void setMidpoint(PointF dst, TouchPointers pointers) {
        float x = pointers.getPointerX(0) + pointers.getPointerX(1);
        float y = pointers.getPointerY(0) + pointers.getPointerY(1);
        dst.set(x / 2, y / 2);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Uses the spec sizes rather than the measured size.
        viewWidth = MeasureSpec.getSize(widthSpec);
        viewHeight = MeasureSpec.getSize(heightSpec);

        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        // Example: a 1000x500 view and a 2000x2000 bitmap give ratios 0.5 and 0.25, so fitting
        // uses 0.25 and filling uses 0.5.
        float scale = fillViewport ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);

        // setScale discards any earlier zoom or pan, so each measure pass returns the image to its
        // fitted state at currentScale 1.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        currentScale = 1;

        // Adjust the margin for the fully drawn dimensions
        marginY = (viewHeight - bitmapHeight * scale) / 2;
        marginX = (viewWidth - bitmapWidth * scale) / 2;
        matrix.postTranslate(marginX, marginY);

        // Calculate the display dimensions
        displayWidth = viewWidth - (marginX * 2);
        // Equals the fitted bitmap size, since the margins are what is left of the view on each
        // side.
        displayHeight = viewHeight - (marginY * 2);

        updateScrollRange();
        setImageMatrix(matrix);
    }

    public final void updateScrollRange() {
        // Must run after currentScale changes and after onMeasure sets the margins; at scale 1 it
        // gives -2 * marginX, a negative range.
        scrollRangeX = (viewWidth * currentScale) - viewWidth - (2 * marginX * currentScale);
        scrollRangeY = (viewHeight * currentScale) - viewHeight - (2 * marginY * currentScale);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap keeps the previous dimensions.
        if (bm != null) {
            bitmapWidth = bm.getWidth();
            bitmapHeight = bm.getHeight();
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Stored only; ClickHandler calls it after a confirmed single tap.
        clickListener = l;
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        touchListener = l;
    }

    public void setTouchLSyncListener(TouchSyncListener syncListener) {
        this.syncListener = syncListener == null ? NO_OP_LISTENER : syncListener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each frame moves by scrollDelta times flingVelocity: a 20 px delta at 1.8 moves 36 px,
        // then 32.4 px next frame. It stops once both steps fall under 0.1 px, or returns without
        // moving when a step exceeds the view size.
        if (flinging && touchEnabled) {
            float transX = scrollDelta.x * flingVelocity;
            float transY = scrollDelta.y * flingVelocity;
            if (transX > viewWidth || transY > viewHeight) {
                return;
            }

            flingVelocity = flingVelocity * 0.9f;
            if (Math.abs(transX) < 0.1 && Math.abs(transY) < 0.1) {
                return;
            }

            clampTranslate(transX, transY);
            setImageMatrix(matrix);
            syncListener.onMatrixChanged(matrix);
        }
    }

    /**
     * Cached translation, refreshed only by updateMatrixValues, so it is stale after a matrix
     * change until that runs.
     */
    public float transX;
    public float transY;

    /** Performs boundary checking and fixes the image matrix if it is out of bounds */
    public final void clampTranslate(float transX, float transY) {
        float curWidth = Math.round(displayWidth * currentScale);
        float curHeight = Math.round(displayHeight * currentScale);

        // Bound checks below use the translation as it is now, not the cached one.
        updateMatrixValues();
        float center = 0;

        // A scaled width narrower than the view drops horizontal motion and clamps only vertical
        // motion to [-scrollRangeY, 0]; a narrower height drops vertical motion instead; otherwise
        // both axes are clamped. With transX -480, scrollRangeX 500 and a move of -50, the move
        // becomes -20.
        if (curWidth < viewWidth) {
            if (transY + this.transY > 0) transY = 0 - this.transY;
            else if (transY + this.transY < -scrollRangeY) transY = -scrollRangeY - this.transY;
            transX = 0;
        } else if (curHeight < viewHeight) {
            if (transX + this.transX > ((0))) transX = 0 - this.transX;
            else if (transX + this.transX < -scrollRangeX) transX = -scrollRangeX - this.transX;
            transY = 0;
        } else {
            if (transX + this.transX > center) transX = center - this.transX;
            else if (transX + this.transX < -scrollRangeX) transX = -scrollRangeX - this.transX;
            if (transY + this.transY > center) transY = center - this.transY;
            else if (transY + this.transY < -scrollRangeY) transY = -scrollRangeY - this.transY;
        }

        matrix.postTranslate(transX, transY);

        updateEdgeFlags();
    }

    public final void updateEdgeFlags() {
        updateMatrixValues();

        atLeftEdge = false;
        atRightEdge = false;
        atTopEdge = false;
        atBottomEdge = false;

        float scaledDisplayWidth = Math.round(displayWidth * currentScale);
        float scaledDisplayHeight = Math.round(displayHeight * currentScale);

        // The left or top edge counts as reached within 10 px of zero translation.
        if (-transX < 10.f) {
            atLeftEdge = true;
        }

        // A wider image is at the right edge when the remaining overhang is under 10 px; a
        // narrower one is there when its right side lies inside the view.
        if (scaledDisplayWidth >= viewWidth && (transX + scaledDisplayWidth - viewWidth) < 10) {
            atRightEdge = true;
        } else if (scaledDisplayWidth <= viewWidth && (-transX + scaledDisplayWidth) <= viewWidth) {
            atRightEdge = true;
        }

        if (-transY < 10.f) {
            atTopEdge = true;
        }
        // True when the view's bottom lies within 10 px of the scaled image's bottom, whichever
        // side it is on.
        if (Math.abs((-transY + viewHeight) - scaledDisplayHeight) < 10) {
            atBottomEdge = true;
        }
    }

    public final void updateMatrixValues() {
        matrix.getValues(matrixValues);
        transX = matrixValues[Matrix.MTRANS_X];
        transY = matrixValues[Matrix.MTRANS_Y];
    }

    public final float spacingOf(TouchPointers event) {
        float x = event.getPointerX(0) - event.getPointerX(1);
        float y = event.getPointerY(0) - event.getPointerY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public final void centerImage() {
        // Moves each translation to -scrollRange / 2, the middle of its allowed range; at scale 1
        // that is marginX, the fitted position from onMeasure. Offsets of 0.5 px or less are left
        // alone.
        if (Math.abs(transX + scrollRangeX / 2) > 0.5f) matrix.postTranslate(-(transX + scrollRangeX / 2), 0);
        if (Math.abs(transY + scrollRangeY / 2) > 0.5f) matrix.postTranslate(0, -(transY + scrollRangeY / 2));
    }

    /**
     * Holds the view weakly so a pending message does not keep it alive, and drops the message
     * once it is collected.
     */
    public static class ClickHandler extends Handler {
        public final WeakReference<TouchImageView> viewRef;
        public ClickHandler(TouchImageView view) {
            viewRef = new WeakReference<TouchImageView>(view);
        }
        
        @Override
        public void handleMessage(Message msg) {
            TouchImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            // Runs performClick, then the stored listener.
            view.performClick();
            if (view.clickListener != null) {
                view.clickListener.onClick(view);
            }
        }
    }

    /**
     * Runs on the Timer's thread and only posts a message, so the click runs on the thread that
     * created clickHandler.
     */
    public class DoubleTapTask extends TimerTask {
        @Override
        public void run() {
            clickHandler.sendEmptyMessage(0);
        }
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Limits each step to a factor between 0.95 and 1.05, so a detector factor of 1.2 is
            // applied as 1.05.
            float scale = (float) Math.min(Math.max(.95f, scaleFactor), 1.05);
            float origScale = currentScale;

            currentScale *= scale;

            if (currentScale > maxScale) {
                currentScale = maxScale;
                scale = maxScale / origScale;
            } else if (currentScale < minScale) {
                currentScale = minScale;
                scale = minScale / origScale;
            }

            // Recomputes the scroll range inline with the same formula as updateScrollRange, after
            // the scale clamp.
            float width = viewWidth * currentScale;
            float height = viewHeight * currentScale;
            scrollRangeX = width - viewWidth - (2 * marginX * currentScale);
            scrollRangeY = height - viewHeight - (2 * marginY * currentScale);

            if (displayWidth * currentScale <= viewWidth || displayHeight * currentScale <= viewHeight) {
                matrix.postScale(scale, scale, viewWidth / 2, viewHeight / 2);
                if (scale < 1) {
                    matrix.getValues(matrixValues);
                    // These locals shadow the cached fields, which are not refreshed here.
                    float transX = matrixValues[Matrix.MTRANS_X];
                    float transY = matrixValues[Matrix.MTRANS_Y];
                    if (scale < 1) {
                        float scaledDisplayWidth = Math.round(displayWidth * currentScale);
                        // On zoom-out, only one axis is corrected: vertical when the width is
                        // narrower than the view, horizontal otherwise.
                        if (scaledDisplayWidth < viewWidth) {
                            if (transY < -scrollRangeY) {
                                matrix.postTranslate(0, -(transY + scrollRangeY));
                            } else if (transY > 0) {
                                matrix.postTranslate(0, -transY);
                            }
                        } else {
                            if (transX < -scrollRangeX) {
                                matrix.postTranslate(-(transX + scrollRangeX), 0);
                            } else if (transX > 0) {
                                matrix.postTranslate(-transX, 0);
                            }
                        }
                    }
                }
            } else {
                matrix.postScale(scale, scale, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float transX = matrixValues[Matrix.MTRANS_X];
                float transY = matrixValues[Matrix.MTRANS_Y];
                if (scale < 1) {
                    if (transX < -scrollRangeX) {
                        matrix.postTranslate(-(transX + scrollRangeX), 0);
                    } else if (transX > 0) {
                        matrix.postTranslate(-transX, 0);
                    }
                    if (transY < -scrollRangeY) {
                        matrix.postTranslate(0, -(transY + scrollRangeY));
                    } else if (transY > 0) {
                        matrix.postTranslate(0, -transY);
                    }
                }
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Entering ZOOM stops the drag branch of ACTION_MOVE for the rest of the pinch.
            touchMode = ZOOM;
            return true;
        }
    }
}
