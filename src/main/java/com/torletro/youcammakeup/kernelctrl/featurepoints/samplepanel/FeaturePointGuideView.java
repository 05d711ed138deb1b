/*
 * Shows a face guide image with a marker for each facial feature point, and zooms the visible part
 * of the image toward the point being placed. init fills pointPositions with fixed sample
 * coordinates in guide-bitmap pixels and groups the points into guide sets and side lists.
 * onSizeChanged derives the draw area, the tap area and the slide animations from the view width.
 * loadBitmaps decodes the images and creates one PointGuide per point; focus changes are ignored
 * until it has succeeded. setFocusPoint and resetFocus set a target source rect, and
 * focusAnimator's listener moves viewRect toward it on each frame. onDraw crops the guide image to
 * viewRect and places the markers inside that crop.
 */
package com.torletro.youcammakeup.kernelctrl.featurepoints.samplepanel;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceChin;
import com.torletro.youcammakeup.jniproxy.UIFaceEar;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.torletro.youcammakeup.jniproxy.UIFacePoint;
import com.torletro.youcammakeup.jniproxy.UIFaceShape;
import com.torletro.youcammakeup.kernelctrl.featurepoints.FeaturePointsDef;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ImageUtils2;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import validation.Preconditions2;

/**
 * This view draws the face guide image.
 * The points of feature are shown in this image in the correct positions.
 */
@SuppressLint("AppCompatCustomView")
public class FeaturePointGuideView extends ImageView {
    /**
     * Applied on all four sides when loadBitmaps builds boundsRect, so a new value only takes
     * effect the next time loadBitmaps runs.
     */
    public int margin = 120; // margin inside the guide bitmap.
    /**
     * All decoded by loadBitmaps. guideBitmap is the face image that gets cropped. normalBitmap
     * and focusFaceBitmap are per-point marker images, and focusBitmap replaces the marker of
     * whichever point is in focusPoint.
     */
    public Bitmap guideBitmap, focusBitmap, normalBitmap, focusFaceBitmap;
    /**
     * Offscreen target sized to guideRect, created lazily by onDraw and painted through
     * drawCanvas. recycle nulls both, so the next draw recreates them.
     */
    public Bitmap drawBitmap;
    public Canvas drawCanvas;
    /**
     * Told when the hide animation finishes; it must be set through setController before the guide
     * is hidden.
     */
    public FPSampleController controller;
    /**
     * Created in onSizeChanged, because their travel distance depends on the view width, so they
     * are null before the first size change.
     */
    public Animation hideAnimation, showAnimation;
    /**
     * View coordinates from onSizeChanged: guideRect is where the cropped guide is painted, and
     * indicatorRect is the area whose tap hides the guide.
     */
    public RectF guideRect, indicatorRect;
    /**
     * Guide-bitmap pixels: viewRect is the region currently shown, startRect and focusRect are the
     * two ends of the focus animation, and boundsRect is the bitmap inset by margin, which limits
     * panning.
     */
    public Rect viewRect, focusRect, startRect, boundsRect;
    /**
     * Becomes true only at the end of a successful loadBitmaps; recycle clears it, which allows a
     * reload.
     */
    public boolean loaded;
    /**
     * When true, onDraw sizes markers with the fixed scale pair instead of the live zoom and keeps
     * the chin marker inside the guide; setFocusPoint and resetFocus both clear it.
     */
    public boolean scaledFocus;
    /**
     * Destination of the guide-bitmap copy, covering the whole of drawBitmap; it is built once, on
     * the first draw.
     */
    public RectF destRect;
    /**
     * The side lists decide where setFocusPoint puts a point inside its focus rect; shapePoints
     * repeats the seven points of the shape guide set.
     */
    public List<FeaturePointsDef.FeaturePoints> leftPoints, rightPoints, topPoints, bottomPoints, shapePoints;
    /**
     * The marker drawn with focusBitmap; null leaves every marker with its own bitmap.
     */
    public FeaturePointsDef.FeaturePoints focusPoint;
    /**
     * onDraw compares first with viewRect, and second maps each feature point to its marker state;
     * loadBitmaps builds it and recycle nulls it.
     */
    public Pair<Rect, Map<FeaturePointsDef.FeaturePoints, PointGuide>> guideItems;
    /**
     * Filled by init with five groups of points, each with a region of the guide bitmap.
     */
    public Map<GuideSet, GuideSetInfo> guideSets;
    /**
     * Ratio of guideRect to the left eye set's rect, stored by onSizeChanged; onDraw reads only
     * the horizontal part, and only when scaledFocus is on.
     */
    public Pair<Float, Float> scale;
    public GestureDetector gestureDetector;
    /**
     * Produces a 0-to-1 fraction over 300 ms that updateListener turns into viewRect.
     */
    public ValueAnimator focusAnimator;
    // Notice: Map should not be modified while enumerating it.
    public Map<FeaturePointsDef.FeaturePoints, PointF> pointPositions;
    /**
     * The two eyebrow variants kept apart, so setIs3dEyebrow can swap them in and out of
     * pointPositions; both hold the same PointF objects as pointPositions.
     */
    public Map<FeaturePointsDef.FeaturePoints, PointF> flatBrowPoints;
    public Map<FeaturePointsDef.FeaturePoints, PointF> brow3dPoints;

    /**
     * The only constructor; all setup runs in init, which does nothing in the layout editor
     * preview.
     */
    public FeaturePointGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Starts the animation that slides the view out to the left.
     */
    public void startHideAnimation() {
        // hideAnimation exists only after onSizeChanged has run.
        startAnimation(hideAnimation);
    }

    /**
     * Starts the animation that slides the view back in.
     */
    public void startShowAnimation() {
        startAnimation(showAnimation);
    }

    /**
     * Interpolates each edge of viewRect linearly between startRect and focusRect. It then shifts
     * the result back inside the allowed area and redraws, so each animation frame pans and zooms
     * the visible crop.
     */
    public final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            final float value = animation.getAnimatedFraction();
            // With a fraction of 0.5, a start left of 120 and a focus left of 426, the left edge
            // becomes (426 - 120) * 0.5 + 120 = 273.
            viewRect.left = (int) ((focusRect.left - startRect.left) * value + startRect.left);
            viewRect.top = (int) ((focusRect.top - startRect.top) * value + startRect.top);
            viewRect.right = (int) ((focusRect.right - startRect.right) * value + startRect.right);
            viewRect.bottom = (int) ((focusRect.bottom - startRect.bottom) * value + startRect.bottom);
            // Keep viewRect contained inside boundsRect:
            if (viewRect.left < 0) {
                // The rect is shifted instead of clipped, so the interpolated width survives; for
                // example, left -30 and right 170 become left 0 and right 200.
                viewRect.right -= viewRect.left;
                viewRect.left = 0;
            } else if (viewRect.right > boundsRect.right) {
                // Overflow past the right bound moves both edges left by the excess; for example,
                // right 900 with a bound of 880 moves the rect 20 pixels left.
                viewRect.left -= (viewRect.right - boundsRect.right);
                viewRect.right = boundsRect.right;
            }
            if (viewRect.top < 0) {
                // Same shift vertically: a negative top is added back to the bottom, and then the
                // top is set to 0.
                viewRect.bottom -= viewRect.top;
                viewRect.top = 0;
            } else if (viewRect.bottom > boundsRect.bottom) {
                viewRect.top -= (viewRect.bottom - boundsRect.bottom);
                viewRect.bottom = boundsRect.bottom;
            }
            // Makes onDraw repaint with the new crop.
            invalidate();
        }
    };

    /**
     * Inner class, so it reads this view's indicatorRect and starts this view's hideAnimation.
     */
    public class GuideGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // The detector treats the down event as handled only inside the indicator. A view that
            // returns false for a down event gets no more events from that gesture, so only
            // touches that start on the indicator are followed.
            return indicatorRect.contains(x, y);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // A confirmed single tap arrives only after the double-tap timeout has passed; it
            // hides the guide only when it lands on the indicator.
            if (indicatorRect.contains(x, y)) {
                startAnimation(hideAnimation);
                return true;
            }
            return false;
        }
    }

    /**
     * A named group of feature points together with the guide-bitmap region that belongs to it.
     */
    public static class GuideSetInfo {
        /**
         * Eye, nose and mouth sets get a 400-pixel square from centerRectOn in init; the shape set
         * gets boundsRect in loadBitmaps.
         */
        public Rect rect;
        public List<FeaturePointsDef.FeaturePoints> points;

        public GuideSetInfo() {
            this.rect = new Rect();
            this.points = new ArrayList<>();
        }
    }

    /**
     * Marker state for one feature point. rect is in drawBitmap coordinates and is rewritten
     * during drawing, and enabled starts true, so every marker shows until setItemsEnabled narrows
     * them.
     */
    public static class PointGuide {
        public RectF rect;
        public Bitmap bitmap;
        public boolean enabled;

        public PointGuide() {
            this.rect = new RectF();
            this.bitmap = null;
            this.enabled = true;
        }
    }

    /**
     * Groups of points that findGuideSet can select; their declaration order is also the order in
     * which guideSets is searched.
     */
    public enum GuideSet {
        LEFT_EYE_GUIDE_SET,
        RIGHT_EYE_GUIDE_SET,
        NOSE_GUIDE_SET,
        MOUTH_GUIDE_SET,
        SHAPE_GUIDE_SET;

        /**
         * Builds a new array on every call, holding all five constants in declaration order.
         */
        public static GuideSet[] getAll() {
            return new GuideSet[]{
                    LEFT_EYE_GUIDE_SET,
                    RIGHT_EYE_GUIDE_SET,
                    NOSE_GUIDE_SET,
                    MOUTH_GUIDE_SET,
                    SHAPE_GUIDE_SET
            };
        }
    }

    /**
     * Returns at once in edit mode, which leaves every field null. Otherwise the order matters:
     * initPoints must fill pointPositions before the guide sets below read the eye, nose and mouth
     * positions from it.
     */
    public final void init(Context context) {
        if (isInEditMode()) {
            return;
        }

        startRect = new Rect();
        focusRect = new Rect();

        // Creates pointPositions; centerRectOn below gets null for a point that is missing and
        // then leaves the rect empty.
        initPoints();

        focusAnimator = ValueAnimator.ofFloat(0, 1);
        focusAnimator.setDuration(300);
        focusAnimator.addUpdateListener(updateListener);

        gestureDetector = new GestureDetector(context, new GuideGestureListener());

        // EnumMap iterates in GuideSet order, so findGuideSet checks left eye, right eye, nose,
        // mouth and then shape, and the first set that holds the point wins.
        guideSets = new EnumMap<>(GuideSet.class);
        GuideSetInfo leftEyeSet = new GuideSetInfo();
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_LEFT);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_TOP);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_RIGHT);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_OUTER);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_OUTER);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_INNER);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_INNER);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_BOTTOM);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_CENTER);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_LEFT);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_TOP);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_RIGHT);
        leftEyeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_BOTTOM);
        // With LEFT_EYE_CENTER at (524, 623), the left eye rect becomes (324, 423, 724, 823);
        // onSizeChanged takes its zoom scale from this 400-pixel square.
        centerRectOn(pointPositions.get(FeaturePointsDef.FeaturePoints.LEFT_EYE_CENTER), leftEyeSet.rect);
        guideSets.put(GuideSet.LEFT_EYE_GUIDE_SET, leftEyeSet);

        GuideSetInfo rightEyeSet = new GuideSetInfo();
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_LEFT);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_TOP);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_RIGHT);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_OUTER);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_OUTER);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_INNER);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_INNER);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_BOTTOM);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_CENTER);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_LEFT);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_TOP);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_RIGHT);
        rightEyeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_BOTTOM);
        // RIGHT_EYE_CENTER at (819, 627) gives (619, 427, 1019, 827).
        centerRectOn(pointPositions.get(FeaturePointsDef.FeaturePoints.RIGHT_EYE_CENTER), rightEyeSet.rect);
        guideSets.put(GuideSet.RIGHT_EYE_GUIDE_SET, rightEyeSet);

        GuideSetInfo noseSet = new GuideSetInfo();
        noseSet.points.add(FeaturePointsDef.FeaturePoints.NOSE_TOP);
        noseSet.points.add(FeaturePointsDef.FeaturePoints.NOSE_RIGHT);
        noseSet.points.add(FeaturePointsDef.FeaturePoints.NOSE_BOTTOM);
        noseSet.points.add(FeaturePointsDef.FeaturePoints.NOSE_LEFT);
        // NOSE_TOP at (679, 771) gives (479, 571, 879, 971).
        centerRectOn(pointPositions.get(FeaturePointsDef.FeaturePoints.NOSE_TOP), noseSet.rect);
        guideSets.put(GuideSet.NOSE_GUIDE_SET, noseSet);

        GuideSetInfo mouthSet = new GuideSetInfo();
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_LEFT_CORNER);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_RIGHT_CORNER);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_1);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_LEFT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_RIGHT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_RIGHT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_LEFT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_RIGHT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_LEFT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_2);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_BOTTOM_LIP_1);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_RIGHT);
        mouthSet.points.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_LEFT);
        // MOUTH_TOP_LIP_1 at (672, 911) gives (472, 711, 872, 1111).
        centerRectOn(pointPositions.get(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_1), mouthSet.rect);
        guideSets.put(GuideSet.MOUTH_GUIDE_SET, mouthSet);

        GuideSetInfo shapeSet = new GuideSetInfo();
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_TOP);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_BOTTOM);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_TOP);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_BOTTOM);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.LEFT_EAR_TOP);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.RIGHT_EAR_TOP);
        shapeSet.points.add(FeaturePointsDef.FeaturePoints.CHIN_CENTER);

        // The shape set's rect stays empty at this point; loadBitmaps sets it to boundsRect once
        // the guide bitmap's size is known.
        guideSets.put(GuideSet.SHAPE_GUIDE_SET, shapeSet);

        shapePoints = new ArrayList<>();
        shapePoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_TOP);
        shapePoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_BOTTOM);
        shapePoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_TOP);
        shapePoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_BOTTOM);
        shapePoints.add(FeaturePointsDef.FeaturePoints.LEFT_EAR_TOP);
        shapePoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EAR_TOP);
        shapePoints.add(FeaturePointsDef.FeaturePoints.CHIN_CENTER);

        // Builds the side lists used by setFocusPoint.
        initPointLists();
    }

    /**
     * Puts points into left, right, top and bottom lists. A point in leftPoints sits 30% from the
     * left of its focus rect, one in rightPoints sits 30% from the right, and one in neither is
     * centered; topPoints and bottomPoints work the same way vertically. A point may be in one
     * horizontal and one vertical list, such as LEFT_EAR_TOP, and listing a point twice changes
     * nothing, because only contains is asked.
     */
    public final void initPointLists() {
        leftPoints = new ArrayList<>();
        topPoints = new ArrayList<>();
        rightPoints = new ArrayList<>();
        bottomPoints = new ArrayList<>();

        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_LEFT);
        topPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_LEFT);
        topPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_OUTER);
        leftPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_OUTER);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_OUTER);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_INNER);
        rightPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_INNER);
        rightPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_INNER);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_BOTTOM);
        rightPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_OUTER);
        rightPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_OUTER);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_OUTER);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE);
        topPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_INNER);
        leftPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_INNER);
        leftPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_INNER);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_LEFT);
        topPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_LEFT);
        topPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EAR_TOP);
        topPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EAR_TOP);
        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_BOTTOM);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_BOTTOM);
        rightPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EAR_TOP);
        topPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EAR_TOP);
        leftPoints.add(FeaturePointsDef.FeaturePoints.NOSE_LEFT);
        topPoints.add(FeaturePointsDef.FeaturePoints.NOSE_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.NOSE_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.NOSE_BOTTOM);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_LEFT_CORNER);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_RIGHT_CORNER);
        topPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_1);
        topPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_2);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_BOTTOM_LIP_1);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_BOTTOM_LIP_2);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_LEFT);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_RIGHT);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_LEFT);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_RIGHT);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_LEFT);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_RIGHT);
        leftPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_LEFT);
        rightPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_RIGHT);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.CHIN_CENTER);
        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_TOP);
        topPoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_TOP);
        leftPoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_BOTTOM);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_BOTTOM);
        rightPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_TOP);
        topPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_TOP);
        rightPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_BOTTOM);
        bottomPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_BOTTOM);
    }

    /**
     * Fills pointPositions with every sample coordinate, including both the flat and the 3D
     * eyebrow points, and then stores the two eyebrow variants separately. The map must exist
     * before getPointsFromINI, because that method writes the 3D brow points into it directly.
     */
    public final void initPoints() {
        pointPositions = new EnumMap<>(FeaturePointsDef.FeaturePoints.class);

        UIFaceAlignmentData brow3dData = getPointsFromINI(); // get everything

        putEyePoints(brow3dData.getLeftEye(), brow3dData.getRightEye());
        putEarPoints(brow3dData.getLeftEar(), brow3dData.getRightEar());
        putShapePoints(brow3dData.getLeftShape(), brow3dData.getRightShape());
        putNosePoints(brow3dData.getNose());
        putChinPoints(brow3dData.getChin());
        putForeheadPoints(brow3dData.getForehead());
        putMouthPoints(brow3dData.getMouth());
        putEyebrowPoints(brow3dData.getLeftBrow(), brow3dData.getRightBrow());

        // Must run after every put above, because it copies from whatever pointPositions holds at
        // that moment.
        splitEyebrowPoints();
    }

    /**
     * Coordinates are pixels of the guide image. Besides returning the alignment data, it puts the
     * twelve BROW_3D points straight into pointPositions, since the alignment data carries only
     * the flat brow landmarks.
     */
    private UIFaceAlignmentData getPointsFromINI() {
        // Fixed sample positions on the guide image
        UIFaceAlignmentData ret = new UIFaceAlignmentData();

        UIFaceEye leftEye = new UIFaceEye(), rightEye = new UIFaceEye();
        UIFaceEar leftEar = new UIFaceEar(), rightEar = new UIFaceEar();
        UIFaceShape leftShape = new UIFaceShape(), rightShape = new UIFaceShape();
        UIFaceNose nose = new UIFaceNose();
        UIFaceChin chin = new UIFaceChin();
        UIFaceMouth mouth = new UIFaceMouth();

        UIFaceBrow brow1 = new UIFaceBrow(), brow2 = new UIFaceBrow();
        UIFaceForehead forehead = new UIFaceForehead();

        UIFacePoint p = new UIFacePoint();
        p.setX(387); p.setY(574); brow1.setLeft(p);
        p.setX(452); p.setY(533); brow1.setTop(p);
        p.setX(599); p.setY(549); brow1.setRight(p);
        p.setX(460.785f); p.setY(559.253f); brow1.setBottom(p);

        p.setX(454); p.setY(624); leftEye.setLeft(p);
        p.setX(523.111f); p.setY(599.905f); leftEye.setTop(p);
        p.setX(595.674f); p.setY(643.443f); leftEye.setRight(p);
        p.setX(515); p.setY(653); leftEye.setBottom(p);
        p.setX(524); p.setY(623); leftEye.setCenter(p);

        p.setX(751); p.setY(553); brow2.setLeft(p);
        p.setX(879); p.setY(547); brow2.setTop(p);
        p.setX(944); p.setY(580); brow2.setRight(p);
        p.setX(865.652f); p.setY(568.655f); brow2.setBottom(p);

        p.setX(746.065f); p.setY(646.436f); rightEye.setLeft(p);
        p.setX(816.067f); p.setY(609.662f); rightEye.setTop(p);
        p.setX(883); p.setY(634); rightEye.setRight(p);
        p.setX(824.664f); p.setY(658.742f); rightEye.setBottom(p);
        p.setX(819); p.setY(627); rightEye.setCenter(p);

        p.setX(594); p.setY(811); nose.setLeft(p);
        p.setX(679); p.setY(771); nose.setTop(p);
        p.setX(752); p.setY(811); nose.setRight(p);
        p.setX(678); p.setY(834); nose.setBottom(p);

        p.setX(563.409f); p.setY(957.191f); mouth.setLeftCorner(p);
        p.setX(672); p.setY(911); mouth.setTopLip1(p);
        p.setX(672.999f); p.setY(937.140f); mouth.setTopLip2(p);
        p.setX(778.091f); p.setY(960.431f); mouth.setRightCorner(p);
        p.setX(674); p.setY(957); mouth.setBottomLip1(p);
        p.setX(670.853f); p.setY(1014.634f); mouth.setBottomLip2(p);

        p.setX(673.142f); p.setY(1152.736f); chin.setCenter(p);

        p.setX(338); p.setY(647); leftEar.setTop(p);
        p.setX(371); p.setY(827); leftEar.setBottom(p);
        p.setX(413); p.setY(978); leftShape.setTop(p);
        p.setX(516); p.setY(1094); leftShape.setBottom(p);
        p.setX(980); p.setY(638); rightEar.setTop(p);
        p.setX(949); p.setY(819); rightEar.setBottom(p);
        p.setX(910); p.setY(964); rightShape.setTop(p);
        p.setX(825); p.setY(1081); rightShape.setBottom(p);

        p.setX(701.622f); p.setY(898.667f); mouth.setInterpTopRight(p);
        p.setX(643); p.setY(901); mouth.setInterpTopLeft(p);
        p.setX(689.426f); p.setY(1012.525f); mouth.setInterpBottomRight(p);
        p.setX(651.513f); p.setY(1011.630f); mouth.setInterpBottomLeft(p);
        p.setX(733); p.setY(946); mouth.setInterpInnerRight(p);
        p.setX(619); p.setY(947); mouth.setInterpInnerLeft(p);
        p.setX(601.773f); p.setY(924.392f); mouth.setInterpUpperLeft(p);
        p.setX(747.553f); p.setY(926.231f); mouth.setInterpUpperRight(p);
        p.setX(600.937f); p.setY(992.177f); mouth.setInterpLowerLeft(p);
        p.setX(741.248f); p.setY(993.768f); mouth.setInterpLowerRight(p);

        p.setX(674); p.setY(628); nose.setBridgeTop(p);

        p.setX(669.343f); p.setY(287.272f); forehead.setMiddle(p);
        p.setX(477.468f); p.setY(357.405f); forehead.setLeft(p);
        p.setX(858.607f); p.setY(362.057f); forehead.setRight(p);

        // A fresh PointF is used for each key because the map stores the object itself; reusing
        // one would leave all twelve keys at the last position written.
        PointF pf = new PointF();
        pf.x = 386; pf.y = 588; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_OUTER, pf);
        pf = new PointF();
        pf.x = 405; pf.y = 547; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_OUTER, pf);
        pf = new PointF();
        pf.x = 457; pf.y = 513; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE, pf);
        pf = new PointF();
        pf.x = 585; pf.y = 528; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_INNER, pf);
        pf = new PointF();
        pf.x = 606; pf.y = 557; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_INNER, pf);
        pf = new PointF();
        pf.x = 460; pf.y = 545; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_BOTTOM, pf);

        pf = new PointF();
        pf.x = 946; pf.y = 592; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_OUTER, pf);
        pf = new PointF();
        pf.x = 925; pf.y = 550; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_OUTER, pf);
        pf = new PointF();
        pf.x = 876; pf.y = 531; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE, pf);
        pf = new PointF();
        pf.x = 773; pf.y = 535; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_INNER, pf);
        pf = new PointF();
        pf.x = 745; pf.y = 550; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_INNER, pf);
        pf = new PointF();
        pf.x = 880; pf.y = 560; pointPositions.put(FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_BOTTOM, pf);

        ret.setLeftBrow(brow1);
        ret.setRightBrow(brow2);
        ret.setLeftEye(leftEye);
        ret.setRightEye(rightEye);
        ret.setLeftEar(leftEar);
        ret.setRightEar(rightEar);
        ret.setLeftShape(leftShape);
        ret.setRightShape(rightShape);
        ret.setChin(chin);
        ret.setMouth(mouth);
        ret.setNose(nose);
        ret.setForehead(forehead);

        return ret;
    }

    /**
     * Each landmark is copied into a new PointF under its feature-point key, and a later put for
     * the same key replaces the earlier one. The other put methods below follow the same pattern
     * for their own parts of the face.
     */
    public final void putEyePoints(UIFaceEye leftEye, UIFaceEye rightEye) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYE_CENTER, new PointF(leftEye.getCenter().getX(), leftEye.getCenter().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYE_LEFT, new PointF(leftEye.getLeft().getX(), leftEye.getLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYE_TOP, new PointF(leftEye.getTop().getX(), leftEye.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYE_RIGHT, new PointF(leftEye.getRight().getX(), leftEye.getRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYE_BOTTOM, new PointF(leftEye.getBottom().getX(), leftEye.getBottom().getY()));

        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYE_CENTER, new PointF(rightEye.getCenter().getX(), rightEye.getCenter().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYE_LEFT, new PointF(rightEye.getLeft().getX(), rightEye.getLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYE_TOP, new PointF(rightEye.getTop().getX(), rightEye.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYE_RIGHT, new PointF(rightEye.getRight().getX(), rightEye.getRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYE_BOTTOM, new PointF(rightEye.getBottom().getX(), rightEye.getBottom().getY()));
    }

    public final void putEarPoints(UIFaceEar leftEar, UIFaceEar rightEar) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EAR_TOP, new PointF(leftEar.getTop().getX(), leftEar.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EAR_TOP, new PointF(rightEar.getTop().getX(), rightEar.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EAR_BOTTOM, new PointF(leftEar.getBottom().getX(), leftEar.getBottom().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EAR_BOTTOM, new PointF(rightEar.getBottom().getX(), rightEar.getBottom().getY()));
    }

    public final void putShapePoints(UIFaceShape leftShape, UIFaceShape rightShape) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_TOP, new PointF(leftShape.getTop().getX(), leftShape.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_SHAPE_BOTTOM, new PointF(leftShape.getBottom().getX(), leftShape.getBottom().getY()));

        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_TOP, new PointF(rightShape.getTop().getX(), rightShape.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_SHAPE_BOTTOM, new PointF(rightShape.getBottom().getX(), rightShape.getBottom().getY()));
    }

    public final void putNosePoints(UIFaceNose nose) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.NOSE_TOP, new PointF(nose.getTop().getX(), nose.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.NOSE_RIGHT, new PointF(nose.getRight().getX(), nose.getRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.NOSE_BOTTOM, new PointF(nose.getBottom().getX(), nose.getBottom().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.NOSE_LEFT, new PointF(nose.getLeft().getX(), nose.getLeft().getY()));
        // NOSE_BRIDGE_TOP is stored, but it is in no guide set or side list, so its marker is
        // drawn without focus positioning.
        pointPositions.put(FeaturePointsDef.FeaturePoints.NOSE_BRIDGE_TOP, new PointF(nose.getBridgeTop().getX(), nose.getBridgeTop().getY()));
    }

    public final void putChinPoints(UIFaceChin chin) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.CHIN_CENTER, new PointF(chin.getCenter().getX(), chin.getCenter().getY()));
    }

    /**
     * The forehead points are drawn as markers like the others, but setFocusPoint centers them,
     * because they are in no side list.
     */
    public final void putForeheadPoints(UIFaceForehead forehead) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.FOREHEAD_LEFT, new PointF(forehead.getLeft().getX(), forehead.getLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.FOREHEAD_MIDDLE, new PointF(forehead.getMiddle().getX(), forehead.getMiddle().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.FOREHEAD_RIGHT, new PointF(forehead.getRight().getX(), forehead.getRight().getY()));
    }

    public final void putMouthPoints(UIFaceMouth mouth) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_LEFT_CORNER, new PointF(mouth.getLeftCorner().getX(), mouth.getLeftCorner().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_RIGHT_CORNER, new PointF(mouth.getRightCorner().getX(), mouth.getRightCorner().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_1, new PointF(mouth.getTopLip1().getX(), mouth.getTopLip1().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_LEFT, new PointF(mouth.getInterpTopLeft().getX(), mouth.getInterpTopLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_TOP_RIGHT, new PointF(mouth.getInterpTopRight().getX(), mouth.getInterpTopRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT, new PointF(mouth.getInterpBottomLeft().getX(), mouth.getInterpBottomLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT, new PointF(mouth.getInterpBottomRight().getX(), mouth.getInterpBottomRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_RIGHT, new PointF(mouth.getInterpLowerRight().getX(), mouth.getInterpLowerRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_LOWER_LEFT, new PointF(mouth.getInterpLowerLeft().getX(), mouth.getInterpLowerLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_RIGHT, new PointF(mouth.getInterpUpperRight().getX(), mouth.getInterpUpperRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_UPPER_LEFT, new PointF(mouth.getInterpUpperLeft().getX(), mouth.getInterpUpperLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_2, new PointF(mouth.getTopLip2().getX(), mouth.getTopLip2().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_BOTTOM_LIP_1, new PointF(mouth.getBottomLip1().getX(), mouth.getBottomLip1().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_RIGHT, new PointF(mouth.getInterpInnerRight().getX(), mouth.getInterpInnerRight().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_LEFT, new PointF(mouth.getInterpInnerLeft().getX(), mouth.getInterpInnerLeft().getY()));
    }

    /**
     * Only the left, top and right points of each brow are stored; these six keys are what
     * splitEyebrowPoints treats as the flat eyebrow variant.
     */
    public final void putEyebrowPoints(UIFaceBrow brow1, UIFaceBrow brow2) {
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_LEFT, new PointF(brow1.getLeft().getX(), brow1.getLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_TOP, new PointF(brow1.getTop().getX(), brow1.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_RIGHT, new PointF(brow1.getRight().getX(), brow1.getRight().getY()));

        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_LEFT, new PointF(brow2.getLeft().getX(), brow2.getLeft().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_TOP, new PointF(brow2.getTop().getX(), brow2.getTop().getY()));
        pointPositions.put(FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_RIGHT, new PointF(brow2.getRight().getX(), brow2.getRight().getY()));
    }

    /**
     * Copies 6 flat keys and 12 3D keys out of pointPositions without removing them, so both
     * variants stay shown until setIs3dEyebrow is called.
     */
    public final void splitEyebrowPoints() {
        flatBrowPoints = new EnumMap<>(FeaturePointsDef.FeaturePoints.class);
        brow3dPoints = new EnumMap<>(FeaturePointsDef.FeaturePoints.class);

        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_LEFT);
        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_TOP);
        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.LEFT_EYEBROW_RIGHT);

        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_LEFT);
        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_TOP);
        copyPoint(pointPositions, flatBrowPoints, FeaturePointsDef.FeaturePoints.RIGHT_EYEBROW_RIGHT);

        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_OUTER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_OUTER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_TOP_INNER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_INNER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_RIGHT_BOTTOM);

        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_OUTER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_OUTER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_TOP_INNER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_INNER);
        copyPoint(pointPositions, brow3dPoints, FeaturePointsDef.FeaturePoints.BROW_3D_LEFT_BOTTOM);
    }

    /**
     * Skips keys the source lacks, so the target holds only points that exist. The same PointF
     * object goes into both maps, so a change to one shows in the other.
     */
    public static void copyPoint(Map<FeaturePointsDef.FeaturePoints, PointF> from,
                                 Map<FeaturePointsDef.FeaturePoints, PointF> to,
                                 FeaturePointsDef.FeaturePoints type) {
        PointF pf = from.get(type);
        if (pf != null) {
            to.put(type, pf);
        }
    }

    /**
     * Writes a 400 by 400 square centered on the point, truncated to ints; a null point or rect
     * leaves everything unchanged.
     */
    public final void centerRectOn(PointF center, Rect rect) {
        if (center != null && rect != null) {
            rect.left = (int) (center.x - 200);
            rect.top = (int) (center.y - 200);
            rect.right = (int) (center.x + 200);
            rect.bottom = (int) (center.y + 200);
        }
    }

    /**
     * Returns the first set, in GuideSet order, whose list holds the point, and enables only that
     * set's markers. When no set matches, for example with null, it returns null and enables every
     * marker. It reads guideItems, so call it only after loadBitmaps.
     */
    public final GuideSet findGuideSet(FeaturePointsDef.FeaturePoints point) {
        GuideSet selectedGuideSet = null;
        for (Map.Entry<GuideSet, GuideSetInfo> entry : guideSets.entrySet()) {
            GuideSetInfo guideSetInfo = entry.getValue();
            if (guideSetInfo.points.contains(point)) {
                selectedGuideSet = entry.getKey();
                this.setItemsEnabled(true, guideSetInfo.points);
                break;
            }
        }
        if (selectedGuideSet == null) {
            this.setItemsEnabled(false, null);
        }
        return selectedGuideSet;
    }

    public final void setItemsEnabled(boolean enabled, List<FeaturePointsDef.FeaturePoints> enabledPoints) {
        // Needs a non-null enabledPoints when enabled is true. With enabled false the list is
        // ignored and every marker is switched back on.
        for (Map.Entry<FeaturePointsDef.FeaturePoints, PointGuide> item : guideItems.second.entrySet()) {
            PointGuide pg = item.getValue();
            if (enabled) {
                pg.enabled = enabledPoints.contains(item.getKey());
            } else {
                pg.enabled = true;
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // u is one unit of a layout 342 units wide. A 684-pixel-wide view gives u = 2, a 540-pixel
        // guide square from (18, 70) to (558, 610), and an indicator from x 578 to 684 and y 174
        // to 512.
        final float u = getWidth() / 342.f;

        // Guide holder
        guideRect = new RectF();
        guideRect.left = 9 * u;
        guideRect.top = 35 * u;
        guideRect.right = guideRect.left + 270 * u;
        guideRect.bottom = guideRect.top + 270 * u;

        indicatorRect = new RectF();
        indicatorRect.left = 289 * u;
        indicatorRect.right = 342 * u;
        indicatorRect.top = 87 * u;
        indicatorRect.bottom = 256 * u;

        // Needs the guide sets from init; the left eye rect is 400 pixels wide, so a 540-pixel
        // guide gives a scale of 540 / 400 = 1.35.
        Rect eye = Preconditions2.checkNotNull(guideSets.get(GuideSet.LEFT_EYE_GUIDE_SET)).rect;
        float scaleLeft = guideRect.width() / eye.width();
        float scaleTop = guideRect.height() / eye.height();
        scale = new Pair<>(scaleLeft, scaleTop);

        // Slides 260 units to the left, 520 pixels when u = 2, over 300 ms.
        hideAnimation = new TranslateAnimation(0, -260 * u, 0, 0);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is hidden first and the controller is told afterwards, so the
                // controller sees the guide already invisible.
                FeaturePointGuideView.this.setVisibility(INVISIBLE);
                controller.onGuideHidden();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        hideAnimation.setDuration(300);

        showAnimation = new TranslateAnimation(-260 * u, 0f, 0f, 0f);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible at the start, so the slide-in can be seen.
                FeaturePointGuideView.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        showAnimation.setDuration(300);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes through the detector, whose down handling limits the view to gestures
        // that start on the indicator.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Pixels of drawBitmap per guide-bitmap pixel. With a 540-pixel guide and a 195 by 201
        // focus crop, scaleLeft is about 2.77 and scaleTop is about 2.69.
        final float scaleLeft = guideRect.width() / viewRect.width();
        final float scaleTop = guideRect.height() / viewRect.height();

        // Both marker sides use the horizontal scale, so markers keep the bitmap's aspect ratio
        // even when the two scales differ, and they grow as the crop zooms in.
        float pw = normalBitmap.getWidth() * scaleLeft;
        float ph = normalBitmap.getHeight() * scaleLeft;

        if (scaledFocus) {
            // In this mode the marker size is fixed by the left eye set's ratio, so it stays the
            // same during zoom.
            pw = normalBitmap.getWidth() * scale.first;
            ph = normalBitmap.getHeight() * scale.first;
        }

        if (drawBitmap == null) {
            // Allocated once, at guideRect's size at that moment; onDraw relies on guideRect and
            // on viewRect and normalBitmap from loadBitmaps.
            drawBitmap = Bitmaps.createBitmap((int)guideRect.width(), (int)guideRect.height(), Bitmap.Config.ARGB_8888);
        }
        if (drawCanvas == null) {
            drawCanvas = new Canvas(drawBitmap);
        }
        if (destRect == null) {
            destRect = new RectF();
            destRect.left = 0;
            destRect.top = 0;
            destRect.right = guideRect.width();
            destRect.bottom = guideRect.height();
        }

        // Clears the previous frame so markers from older positions are not left behind.
        drawBitmap.eraseColor(Color.TRANSPARENT);

        if (ImageUtils2.isUsable(guideBitmap)) {
            // Copies only the viewRect part of the guide image, stretched to fill drawBitmap; this
            // crop is what produces the zoom.
            drawCanvas.drawBitmap(guideBitmap, this.viewRect, destRect, null);
        }

        if (guideItems != null) {
            // EnumMap order means later feature points are drawn over earlier ones. Every key here
            // must have a PointGuide, and loadBitmaps creates those for the keys present when it
            // ran.
            for (Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry : pointPositions.entrySet()) {
                PointGuide pg = guideItems.second.get(entry.getKey());
                RectF rf = Preconditions2.checkNotNull(pg).rect;

                // Marker rects are recomputed whenever viewRect differs from the Rect stored in
                // guideItems.first.
                if (!guideItems.first.equals(this.viewRect)) {
                    // Centers the marker on the point's mapped position. With viewRect (426, 522,
                    // 621, 723), LEFT_EYE_CENTER (524, 623) maps to about (98 * 2.77, 101 * 2.69)
                    // = (271, 271), the middle of a 540-pixel guide.
                    rf.left = (entry.getValue().x - viewRect.left) * scaleLeft - pw / 2f;
                    rf.top = (entry.getValue().y - viewRect.top) * scaleTop - ph / 2f;
                    rf.right = rf.left + pw;
                    rf.bottom = rf.top + ph;
                }

                // With a fixed marker size the chin marker can run past the bottom, so it is moved
                // up until its bottom touches guideRect's bottom edge, keeping its height.
                if (scaledFocus &&
                        entry.getKey() == FeaturePointsDef.FeaturePoints.CHIN_CENTER &&
                        !guideRect.contains(rf)) {
                    rf.top -= rf.bottom - guideRect.bottom;
                    rf.bottom = guideRect.bottom;
                }

                // The focused point always uses the focus image; the others use the bitmap chosen
                // in loadBitmaps, and disabled markers are skipped.
                Bitmap b = focusPoint == entry.getKey() ? focusBitmap : pg.bitmap;
                if (pg.enabled && ImageUtils2.isUsable(b)) {
                    drawCanvas.drawBitmap(b, null, rf, null);
                }
            }
        }

        if (ImageUtils2.isUsable(drawBitmap)) {
            // Scales the offscreen frame into guideRect in view coordinates.
            canvas.drawBitmap(drawBitmap, null, guideRect, null);
        }
    }

    /**
     * True only between a successful loadBitmaps and the next recycle.
     */
    public boolean isLoaded() {
        return loaded;
    }


    /**
     * Frees all five bitmaps and nulls the drawing surface and marker map, so the next loadBitmaps
     * rebuilds them and the next draw allocates a new surface. Nothing may draw between recycle
     * and reload, because onDraw reads normalBitmap and viewRect.
     */
    public void recycle() {
        ImageUtils2.recycleBitmap(guideBitmap);
        ImageUtils2.recycleBitmap(focusBitmap);
        ImageUtils2.recycleBitmap(normalBitmap);
        ImageUtils2.recycleBitmap(focusFaceBitmap);
        ImageUtils2.recycleBitmap(drawBitmap);
        drawBitmap = null;
        drawCanvas = null;

        guideItems = null;
        loaded = false;
    }

    /**
     * Returns false when already loaded or when any image fails to decode. On failure the decoded
     * fields stay set, and loaded stays false, so a later call tries again.
     */
    public boolean loadBitmaps() {
        if (loaded) return false;

        guideBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_point_guide);
        focusBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_point_guide_focus);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_point_guide_normal);
        focusFaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.focus_face_blue);

        if (!ImageUtils2.isUsable(guideBitmap) || !ImageUtils2.isUsable(focusBitmap) ||
                !ImageUtils2.isUsable(normalBitmap) || !ImageUtils2.isUsable(focusFaceBitmap)) {
            Log.error("startFeaturePointGuid", "bitmap is not valid");
            return false;
        }

        // These six points get focusFaceBitmap as their normal marker, and every other point gets
        // normalBitmap.
        List<FeaturePointsDef.FeaturePoints> focusPoints = new ArrayList<>();
        focusPoints.add(FeaturePointsDef.FeaturePoints.LEFT_EYE_CENTER);
        focusPoints.add(FeaturePointsDef.FeaturePoints.RIGHT_EYE_CENTER);
        focusPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_TOP_LIP_2);
        focusPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_BOTTOM_LIP_1);
        focusPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_RIGHT);
        focusPoints.add(FeaturePointsDef.FeaturePoints.MOUTH_INTERP_INNER_LEFT);
        // One PointGuide per key present in pointPositions at this moment, so the eyebrow variant
        // chosen before loading decides which brow keys have markers.
        guideItems = new Pair<>(new Rect(), new HashMap<FeaturePointsDef.FeaturePoints, PointGuide>(pointPositions.size()));
        for (Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry : pointPositions.entrySet()) {
            PointGuide pg = new PointGuide();
            pg.bitmap = focusPoints.contains(entry.getKey()) ? focusFaceBitmap : normalBitmap;
            guideItems.second.put(entry.getKey(), pg);
        }

        // The bitmap inset by margin; for example, a 1000 by 1200 guide image with margin 120
        // gives (120, 120, 880, 1080).
        boundsRect = new Rect(margin, margin, guideBitmap.getWidth() - margin, guideBitmap.getHeight() - margin);
        // The first frame shows the whole bounded face, with no zoom.
        viewRect = new Rect(boundsRect);

        // Set shape bounds
        GuideSetInfo shapeInfo = guideSets.get(GuideSet.SHAPE_GUIDE_SET);
        if (shapeInfo != null) {
            // The shape set's region is the whole bounded face, not a 400-pixel square.
            shapeInfo.rect.set(boundsRect);
        }

        // Set last, so a failed decode never marks the view as loaded.
        loaded = true;
        return true;
    }

    /**
     * Sets the point as the focus and animates the crop to a rect around it. Unknown points are
     * ignored, and so are calls made before loadBitmaps. It does not change which markers are
     * enabled; findGuideSet does that.
     */
    public void setFocusPoint(FeaturePointsDef.FeaturePoints point) {
        if (!pointPositions.containsKey(point) || !loaded) {
            return;
        }
        focusPoint = point;
        scaledFocus = false;
        PointF pf = pointPositions.get(point);
        if (pf != null) {
            float rangeLeft, rangeTop, rangeRight, rangeBottom;

            // Every focus rect is about 195 by 201 guide pixels (58.5 + 136.5 and 60.3 + 140.7). A
            // left point lands 30% across, a right point 70% across, and any other point in the
            // middle, and the vertical lists work the same way. If a point were in both lists of a
            // pair, left and top would be checked first.
            if (leftPoints.contains(point)) {
                rangeLeft = 58.500004f;
                rangeRight = 136.5f;
            } else if (rightPoints.contains(point)) {
                rangeLeft = 136.5f;
                rangeRight = 58.500004f;
            } else {
                rangeLeft = 97.5f;
                rangeRight = 97.5f;
            }
            if (topPoints.contains(point)) {
                rangeTop = 60.300003f;
                rangeBottom = 140.7f;
            } else if (bottomPoints.contains(point)) {
                rangeTop = 140.7f;
                rangeBottom = 60.300003f;
            } else {
                rangeTop = 100.5f;
                rangeBottom = 100.5f;
            }

            // LEFT_EYE_CENTER is in no side list, so from (524, 623) the rect is (426, 522, 621,
            // 723) after int truncation.
            focusRect.left = (int) (pf.x - rangeLeft);
            focusRect.top = (int) (pf.y - rangeTop);
            focusRect.right = (int) (pf.x + rangeRight);
            focusRect.bottom = (int) (pf.y + rangeBottom);
        }

        // Starting from the current viewRect lets a new focus continue smoothly from wherever the
        // crop is, even in the middle of an animation.
        startRect.set(viewRect);
        focusAnimator.start();
    }

    /**
     * Animates the crop back to the full bounded face and clears the focus; the rects are only
     * updated once they exist.
     */
    public void resetFocus() {
        scaledFocus = false;
        focusPoint = null;
        if (boundsRect != null) {
            focusRect.set(boundsRect);
        }
        if (viewRect != null) {
            startRect.set(viewRect);
        }
        if (loaded) {
            // Passing null re-enables every marker; it needs guideItems, hence the loaded check.
            findGuideSet(null);
            focusAnimator.start();
        }
    }

    public void setController(FPSampleController controller) {
        this.controller = controller;
    }

    /**
     * Removes the 12 3D brow keys and puts back the 6 flat ones. It changes pointPositions, which
     * onDraw iterates, and every key put back needs a PointGuide from loadBitmaps.
     */
    public void useFlatEyebrows() {
        // Remove 3D keys:
        for (FeaturePointsDef.FeaturePoints key : brow3dPoints.keySet()) {
            pointPositions.remove(key);
        }
        // Add 2D keys:
        for (Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry : flatBrowPoints.entrySet()) {
            pointPositions.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * The reverse swap: it drops the flat brow keys and restores the 3D ones, using the PointF
     * objects saved by splitEyebrowPoints.
     */
    public void use3dEyebrows() {
        // Remove 2D keys:
        for (FeaturePointsDef.FeaturePoints key : flatBrowPoints.keySet()) {
            pointPositions.remove(key);
        }
        // Add 3D keys:
        for (Map.Entry<FeaturePointsDef.FeaturePoints, PointF> entry : brow3dPoints.entrySet()) {
            pointPositions.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * @param is3dEb true = 3D eyebrows;
     *               false = 2D eyebrows
     */
    public void setIs3dEyebrow(boolean is3dEb) {
        if (is3dEb) {
            use3dEyebrows();
        } else {
            useFlatEyebrows();
        }
    }
}
