/*
 * Shows a bitmap under an interactive crop box and turns drags, pinches and taps into crop, pan,
 * zoom and tilt state kept in public fields: crop size as image fractions, the image point held at
 * the crop centre, a quarter-turn angle, a fine tilt, mirror factors, and edge offsets of a drag
 * in progress. onTouchEvent routes events to TouchGestureListener, which trims each move in screen
 * space and converts it back to image fractions. On release an animator folds the drag offsets
 * into size and focus. The static drawCropView renders any such state, also for export, and
 * listener callbacks are posted to the UI thread.
 */
package com.torletro.youperfect.widgetpool.croprotateview;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AnticipateInterpolator;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.activity.DebugFlags;

import android.animation.AnimatorListenerAdapter;
import app.imageutil.IntSize;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CropRotateView extends View {
    /**
     * Source bitmap, null until setImageBitmap; onDraw draws nothing and helper.update keeps old
     * values while it is null, but getCropRatio and fixed-ratio setCropRegionMode read its size
     * directly.
     */
    public Bitmap image;
    /**
     * Paint bundle shared between onDraw and the static drawCropView, configured once in
     * initAttributes.
     */
    public ModelPathDecoders paints = new ModelPathDecoders();
    /**
     * Opacity of the black mask over the image outside the crop, turned into a 0..255 alpha on
     * every draw; 0.5 gives 127.
     */
    public float maskAlpha = 0.5f;
    // Padding between image to view border
    public float padding = 20f;
    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /**
     * Quarter-turn rotation in degrees; the fit logic tests mainDegree % 180 to swap width and
     * height, and rotateConstrain folds negative values into 0..359.
     */
    public int mainDegree = 0;
    /**
     * Fine tilt in degrees, applied to the image only after the crop is clipped in the
     * quarter-turn frame, so the crop box stays square to the screen while the image leans.
     */
    public int subDegree = 0;
    /**
     * Crop size as fractions of image width and height; 1 and 1 cover the whole image.
     * drawCropView turns them into pixels and fits the result into the view.
     */
    public float cropWidth = 1f;
    public float cropHeight = 1f;
    /**
     * 1 or -1 at rest, in between only during an animation; multiplied into the canvas scale and
     * into pan deltas.
     */
    public float mirrorX = 1f;
    public float mirrorY = 1f;
    /**
     * Image point, as fractions of width and height, that sits at the crop centre; 0.5 and 0.5 is
     * the image centre.
     */
    public float focusX = 0.5f;
    public float focusY = 0.5f;
    /**
     * Offsets of the left, top, right and bottom crop edges gathered during a drag, in image
     * fractions in the quarter-turn frame. Each is subtracted from its edge, so a negative left
     * moves the left edge right. The release animation brings them back to zero.
     */
    public RectF cropMoveRegion = new RectF(0f, 0f, 0f, 0f);
    public boolean showRuler = true;
    public CropMethodMode cropMethod = CropMethodMode.CROP_AND_ROTATE;
    /**
     * Markers for the developer-mode overlay, rebuilt by the gesture code and drawn at the end of
     * onDraw.
     */
    public List<TouchPoint> touchPoints = new ArrayList<>();
    public List<BrushSizeAdapter> touchLines = new ArrayList<>();
    public boolean exportEvenBitmap;
    /**
     * When true, an edge drag moves the two crop edges that meet at the corner with the same
     * index, and the tilted-bounds code treats the drag as a corner drag.
     */
    public boolean forceRatioMove;
    /**
     * False while a fixed aspect ratio is active; the constraint code then slides the dragged
     * corner along the crop diagonal instead of moving it freely. An edge drag sets it back to
     * true.
     */
    public boolean freeCrop = true;
    public TouchGestureListener gestureListener = new TouchGestureListener();
    /**
     * The running crop animator; replaced by each new animation and ended by cancelCropAnimator
     * before state is changed directly.
     */
    public ValueAnimator cropAnimator = null;
    public ValueAnimator rulerAnimator = null;
    /**
     * Iterated only inside synchronized blocks on the set itself; null entries are skipped.
     */
    public final Set<CropStateListener> listeners = new HashSet<>();
    /**
     * Receives single taps through onSingleTapUp; may be null.
     */
    public ActivityState tapListener;

    /**
     * Inflation constructor; all setup happens in initAttributes.
     */
    public CropRotateView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropRotateView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Paints the image, the crop region and its guides on the canvas.
     *
     * @param bitmap    assign an image for crop
     */
    public static void drawCropView(final Canvas canvas, final Bitmap bitmap, final boolean exporting, final float padding, final float focusX, final float focusY, final float mirrorX, final float mirrorY, final float mainDegree, final float subDegree, final float cropWidth, final float cropHeight, final RectF cropMoveRegion, final ModelPathDecoders paints, final CropMethodMode cropMethod) {
        // Sizes come from the bitmap and the canvas, so one routine serves the screen and an
        // export canvas; padding is taken off each side and every later drawing step uses the
        // centre of the remaining area as origin.
        final float imageWidth = bitmap.getWidth();
        final float imageHeight = bitmap.getHeight();
        final float viewWidth = canvas.getWidth() - 2f * padding;
        final float viewHeight = canvas.getHeight() - 2f * padding;
        final float centerX = viewWidth / 2f + padding;
        final float centerY = viewHeight / 2f + padding;
        // When exporting, the scale stays 1 and cropWidth and cropHeight are used directly as
        // canvas units rather than fractions, so the caller passes pixel sizes.
        float actualScale = 1f;
        float actualCropWidth = cropWidth;
        float actualCropHeight = cropHeight;

        if (!exporting) {
            final float scaledWidth = imageWidth * cropWidth;
            final float scaledHeight = imageHeight * cropHeight;

            // Fits the crop, not the whole image, into the view, swapping its width and height at
            // 90 or 270 degrees. Example: 1000x500 image, full crop, 500x500 area, no turn:
            // 1000/500 = 2 exceeds 1, so scale is 500/1000 = 0.5 and the crop shows as 500x250.
            if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
                if (mainDegree % 180f == 0f) {
                    if (scaledWidth / scaledHeight > viewWidth / viewHeight) {
                        actualScale = viewWidth / scaledWidth;
                    } else {
                        actualScale = viewHeight / scaledHeight;
                    }
                } else {
                    if (scaledHeight / scaledWidth > viewWidth / viewHeight) {
                        actualScale = viewWidth / scaledHeight;
                    } else {
                        actualScale = viewHeight / scaledWidth;
                    }
                }
            } else {
                // In crop-only mode the whole image is fitted instead, so the image keeps its size
                // while the crop box changes.
                if (mainDegree % 180f == 0f) {
                    if (imageWidth / imageHeight > viewWidth / viewHeight) {
                        actualScale = viewWidth / imageWidth;
                    } else {
                        actualScale = viewHeight / imageHeight;
                    }
                } else {
                    if (imageHeight / imageWidth > viewWidth / viewHeight) {
                        actualScale = viewWidth / imageHeight;
                    } else {
                        actualScale = viewHeight / imageWidth;
                    }
                }
            }

            // On-screen crop size in pixels.
            actualCropWidth = scaledWidth * actualScale;
            actualCropHeight = scaledHeight * actualScale;
        }

        // Actual crop region
        final RectF cropRect = new RectF();
        // Crop box centred on the origin; the translate calls below move the origin to the view
        // centre.
        cropRect.left = -actualCropWidth / 2f;
        cropRect.top = -actualCropHeight / 2f;
        cropRect.right = cropRect.left + actualCropWidth;
        cropRect.bottom = cropRect.top + actualCropHeight;
        // Drag offsets are image fractions, so they are multiplied by image size and display scale
        // to match cropRect's pixel units.
        final float cropMoveLeft = cropMoveRegion.left * imageWidth * actualScale;
        final float cropMoveRight = cropMoveRegion.right * imageWidth * actualScale;
        final float cropMoveTop = cropMoveRegion.top * imageHeight * actualScale;
        final float cropMoveBottom = cropMoveRegion.bottom * imageHeight * actualScale;

        // Image rectangle in unscaled image pixels, placed so the focus point lands on the origin;
        // canvas.scale applies the display scale later. focusX 0.5 on a 1000 px wide image gives
        // -500..500.
        final RectF focusRect = new RectF();
        focusRect.left = -focusX * imageWidth;
        focusRect.top = -focusY * imageHeight;
        focusRect.right = focusRect.left + imageWidth;
        focusRect.bottom = focusRect.top + imageHeight;

        // background: the whole image under a semi-transparent mask
        if (!exporting) {
            // The background gets the full rotation, quarter turn plus tilt, and the mirror
            // factors, the same transform the crop content uses below, so both line up.
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(mainDegree + subDegree);
            canvas.scale(actualScale * mirrorX, actualScale * mirrorY);
            // Three passes over the image area: the tiled shader at full opacity, then the bitmap
            // with the same paint minus the shader, then the black mask at the stored alpha. The
            // saved alpha is put back so the mask setting survives the opaque passes.
            paints.background.setShader(paints.shader);
            int alpha = paints.background.getAlpha();
            paints.background.setAlpha(255);
            canvas.drawRect(focusRect, paints.background);
            paints.background.setShader(null);
            canvas.drawBitmap(bitmap, null, focusRect, paints.background);
            paints.background.setAlpha(alpha);
            canvas.drawRect(focusRect, paints.background);
            canvas.restore();
        }

        // then draw default crop image
        cropRect.left -= cropMoveLeft;
        cropRect.top -= cropMoveTop;
        cropRect.right -= cropMoveRight;
        cropRect.bottom -= cropMoveBottom;
        // Sizes after the drag offsets, so the thirds lines and handle centres follow the dragged
        // box.
        final float cropW = cropRect.width();
        final float cropH = cropRect.height();
        // The clip is set after the quarter turn but before the tilt, so the visible window stays
        // aligned with the crop box while only the image inside it leans.
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(mainDegree);
        canvas.clipRect(cropRect, Region.Op.INTERSECT);
        canvas.rotate(subDegree);
        canvas.scale(actualScale * mirrorX, actualScale * mirrorY);
        canvas.drawBitmap(bitmap, null, focusRect, null);
        canvas.restore();

        // crop image border and grid lines
        if (exporting) {
            return;
        }
        canvas.save();
        canvas.translate(centerX, centerY);
        // Guides use only the quarter turn, the same frame as the clip, not the tilt.
        canvas.rotate(mainDegree);

        if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
            // 1st. draw the border
            canvas.drawLine(cropRect.left, cropRect.top, cropRect.right, cropRect.top, paints.borderPaint);
            canvas.drawLine(cropRect.right, cropRect.top, cropRect.right, cropRect.bottom, paints.borderPaint);
            canvas.drawLine(cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom, paints.borderPaint);
            canvas.drawLine(cropRect.left, cropRect.bottom, cropRect.left, cropRect.top, paints.borderPaint);
        }

        // 2nd. draw ruler
        canvas.drawLine(cropRect.left + cropW / 3f, cropRect.top, cropRect.left + cropW / 3f, cropRect.bottom, paints.rulerPaint);
        canvas.drawLine(cropRect.left + cropW / 3f * 2f, cropRect.top, cropRect.left + cropW / 3f * 2f, cropRect.bottom, paints.rulerPaint);
        canvas.drawLine(cropRect.left, cropRect.top + cropH / 3f, cropRect.right, cropRect.top + cropH / 3f, paints.rulerPaint);
        canvas.drawLine(cropRect.left, cropRect.top + cropH / 3f * 2f, cropRect.right, cropRect.top + cropH / 3f * 2f, paints.rulerPaint);

        if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
            // 3rd. draw the corner
            canvas.drawPoint(cropRect.left, cropRect.top, paints.cornerPaint);
            canvas.drawPoint(cropRect.right, cropRect.top, paints.cornerPaint);
            canvas.drawPoint(cropRect.right, cropRect.bottom, paints.cornerPaint);
            canvas.drawPoint(cropRect.left, cropRect.bottom, paints.cornerPaint);

            // 4th. draw the edge handles
            float hOffsetRatio = (cropW - paints.cornerLength) / 2f;
            float vOffsetRatio = (cropH - paints.cornerLength) / 2f;
            canvas.drawLine(cropRect.left + hOffsetRatio, cropRect.top, cropRect.right - hOffsetRatio, cropRect.top, paints.guidePaint);
            canvas.drawLine(cropRect.left + hOffsetRatio, cropRect.bottom, cropRect.right - hOffsetRatio, cropRect.bottom, paints.guidePaint);
            canvas.drawLine(cropRect.left, cropRect.top + vOffsetRatio, cropRect.left, cropRect.bottom - vOffsetRatio, paints.guidePaint);
            canvas.drawLine(cropRect.right, cropRect.top + vOffsetRatio, cropRect.right, cropRect.bottom - vOffsetRatio, paints.guidePaint);
        }
        canvas.restore();
    }

    public final void initAttributes(final Context context, final AttributeSet attrs) {
        // Runs before the paints are set up; with no image yet it only zeroes angles, offsets and
        // focus shift, resets mirrors and sets the crop to the full image.
        reset(false);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CropRotateView);
        // Padding comes from a dimension resource and replaces the field's initial 20.
        padding = ResourceUtils.getDimensionPixels(R.dimen.t16dp);
        final float cornerlength = typedArray.getDimension(R.styleable.CropRotateView_cropRotateCornerLength, ResourceUtils.getDimensionPixels(R.dimen.t16dp));
        final float cornerWidth = typedArray.getDimension(R.styleable.CropRotateView_cropRotateHandleWidth, ResourceUtils.getDimensionPixels(R.dimen.t5dp));
        final float guidelength = typedArray.getDimension(R.styleable.CropRotateView_cropRotateGuideLength, ResourceUtils.getDimensionPixels(R.dimen.t25dp));
        typedArray.recycle();

        paints.borderPaint.setStrokeWidth(2f);
        paints.borderPaint.setColor(Color.WHITE);
        paints.rulerPaint.setStrokeWidth(1f);
        paints.rulerPaint.setColor(Color.WHITE);
        // The ruler starts invisible; animateRuler fades it in and out around touches.
        paints.rulerPaint.setAlpha(0);
        paints.cornerPaint.setColor(Color.WHITE);
        paints.cornerPaint.setStrokeWidth(cornerlength);
        paints.cornerPaint.setStrokeCap(Paint.Cap.ROUND);
        paints.guidePaint.setColor(Color.WHITE);
        paints.guidePaint.setStrokeWidth(cornerWidth);
        paints.guidePaint.setStrokeCap(Paint.Cap.ROUND);
        // The guide-length attribute becomes the handle length drawCropView uses; the
        // corner-length attribute became the corner dot diameter above.
        paints.cornerLength = guidelength;
        paints.background.setColor(Color.BLACK);
        paints.background.setAlpha((int) (maskAlpha * 255f));
        final Bitmap transparentBackground = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_background);
        // Tiled in both directions behind the image in drawCropView's first background pass.
        paints.shader = new BitmapShader(transparentBackground, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // Both detectors share one listener, so scroll and scale callbacks read and write the same
        // mode and pointer fields.
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleDetector = new ScaleGestureDetector(context, gestureListener);
    }

    public Bitmap getImageBitmap() {
        return image;
    }

    /**
     * Only stores the bitmap and schedules a redraw; crop fractions, focus, angles and mirrors
     * stay as they were.
     */
    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        Log.debug("CropRotateView", "Set crop image, the image is" + ((image != null) ? " Not " : " ") + "null");
        postInvalidate();
    }

    /**
     * Back to the whole image with no rotation or mirror, centred; with animate the change runs
     * over 200 ms.
     */
    public void reset(boolean animate) {
        applyCropRegionMode(animate, CropRegionMode.ORIGINAL);
    }

    /**
     * Switches between free cropping and a fixed aspect ratio, animating crop fractions, focus
     * back to the centre and tilt back to 0 over 200 ms; quarter turn, mirrors and drag offsets
     * are not animated here.
     */
    public void setCropRegionMode(CropRegionMode cropRegionMode) {
        // stop and cancel any crop animation first
        cancelCropAnimator();

        float cropWidth;
        float cropHeight;

        // ORIGINAL and FREE both mean the full image without a ratio lock; their ratio values are
        // not read on this path.
        if (cropRegionMode == CropRegionMode.ORIGINAL || cropRegionMode == CropRegionMode.FREE) {
            freeCrop = true;
            cropWidth = 1f;
            cropHeight = 1f;
        } else {
            freeCrop = false;
            float imageRatio = (float) image.getWidth() / image.getHeight();
            // At 90 or 270 degrees the on-screen width is the image height, so the ratio is
            // inverted before it is compared with the image.
            float cropRatio = (mainDegree % 180 == 0) ? cropRegionMode.ratio : (1f / cropRegionMode.ratio);

            // Largest box of that ratio inside the image, in fractions. Example: 4000x3000 image
            // (1.333) and SQUARE (1): 1 < 1.333, so cropWidth = 1/1.333 = 0.75 and cropHeight = 1,
            // a 3000x3000 pixel square.
            if (cropRatio > imageRatio) {
                cropWidth = 1f;
                cropHeight = imageRatio / cropRatio;
            } else {
                cropWidth = cropRatio / imageRatio;
                cropHeight = 1f;
            }

            // Listeners hear of the ratio change after the current message completes; the free
            // branch sends no such notice.
            notifyFinished();
        }

        // The tilt is animated to 0, so listeners are told 0 at once; onAnimationEnd reports the
        // final tilt again.
        postDegreeChanged(0);

        final CropAnimationListener listener = new CropAnimationListener();
        // Each animation starts from the current field values, so switching modes mid-gesture
        // continues from where the box is.
        cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_WIDTH", this.cropWidth, cropWidth),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_HEIGHT", this.cropHeight, cropHeight),
                PropertyValuesHolder.ofFloat("PROP_FOCUS_X", focusX, 0.5f),
                PropertyValuesHolder.ofFloat("PROP_FOCUS_Y", focusY, 0.5f),
                PropertyValuesHolder.ofInt("PROP_SUB_DEGREE", subDegree, 0));
        cropAnimator.setDuration(200);
        cropAnimator.addUpdateListener(listener);
        cropAnimator.addListener(listener);
        cropAnimator.start();
    }

    /**
     * Applies a region mode: at once when animate is false, otherwise through animateCropTo, which
     * also brings angles, mirrors, focus and drag offsets back to their defaults.
     */
    public void applyCropRegionMode(boolean animate, CropRegionMode cropRegionMode) {
        // stop and cancel any crop animation first
        cancelCropAnimator();
        postDegreeChanged(0);

        float cropWidth = 1f;
        float cropHeight = 1f;

        // Without an image the crop falls back to the full frame whatever the mode.
        if (image != null) {
            final float imageRatio = (float) image.getWidth() / image.getHeight();
            // The rotation is reset to 0 below, so the ratio is used as is. The value is only
            // used for the other modes.
            final float cropRatio = cropRegionMode.ratio;

            if (cropRegionMode != CropRegionMode.ORIGINAL && cropRegionMode != CropRegionMode.FREE) {
                if (cropRatio > imageRatio) {
                    cropWidth = 1f;
                    cropHeight = imageRatio / cropRatio;
                } else {
                    cropWidth = cropRatio / imageRatio;
                    cropHeight = 1f;
                }
            }
        }

        // Fields are set directly and no redraw is requested here; a later invalidate shows the
        // change.
        if (!animate) {
            mainDegree = 0;
            subDegree = 0;
            this.cropWidth = cropWidth;
            this.cropHeight = cropHeight;
            mirrorX = 1f;
            mirrorY = 1f;
            focusX = 0.5f;
            focusY = 0.5f;
            cropMoveRegion.set(0f, 0f, 0f, 0f);
        } else {
            // Animating 270 to 0 would spin three quarters of a turn; 270 and -90 are the same
            // orientation, so the start is rewritten and the animation turns one quarter.
            if (mainDegree == 270) {
                mainDegree = -90;
            } else if (mainDegree == -270) {
                mainDegree = 90;
            }

            animateCropTo(cropWidth, cropHeight);
        }
    }

    /**
     * Crop box in pixels of the given size, centred on the origin and shifted by drag offsets,
     * matching drawCropView's export layout. Sizes are rounded down to multiples of 16: 0.5 of
     * 1000 is 500, and 500 / 16 * 16 gives 496.
     */
    public RectF getCropRect(IntSize intSize) {
        float wholeWidth = intSize.getWidthValue();
        float wholeHeight = intSize.getHeightValue();
        float cropWidth = this.cropWidth * wholeWidth;
        float cropHeight = this.cropHeight * wholeHeight;
        // The cast applies to cropWidth before the division, so this is integer division on the
        // truncated pixel width.
        int cropWidthCompact = (int) cropWidth / 16 * 16;
        int cropHeightCompact = (int) cropHeight / 16 * 16;
        cropWidth = cropWidthCompact;
        cropHeight = cropHeightCompact;
        RectF cropMoveRegion = this.cropMoveRegion;

        // Actual crop region
        final RectF cropRect = new RectF();
        cropRect.left = -cropWidth / 2f;
        cropRect.top = -cropHeight / 2f;
        cropRect.right = cropRect.left + cropWidth;
        cropRect.bottom = cropRect.top + cropHeight;
        // Drag offsets are scaled by the full size, not the rounded crop, so they are not snapped
        // to 16.
        final float cropMoveLeft = cropMoveRegion.left * wholeWidth;
        final float cropMoveRight = cropMoveRegion.right * wholeWidth;
        final float cropMoveTop = cropMoveRegion.top * wholeHeight;
        final float cropMoveBottom = cropMoveRegion.bottom * wholeHeight;

        cropRect.left -= cropMoveLeft;
        cropRect.top -= cropMoveTop;
        cropRect.right -= cropMoveRight;
        cropRect.bottom -= cropMoveBottom;
        return cropRect;
    }

    /**
     * Same image rectangle drawCropView builds at scale 1: the given size placed so the focus
     * point sits at the origin.
     */
    public RectF getFocusRect(IntSize intSize) {
        float imageWidth = intSize.getWidthValue();
        float imageHeight = intSize.getHeightValue();
        final RectF focusRect = new RectF();
        focusRect.left = -focusX * imageWidth;
        focusRect.top = -focusY * imageHeight;
        focusRect.right = focusRect.left + imageWidth;
        focusRect.bottom = focusRect.top + imageHeight;
        return focusRect;
    }

    /**
     * keepShow sets the ruler alpha to 178 at once; otherwise the ruler fades from 178 to 0 over
     * one second.
     */
    public void animateRuler(boolean keepShow) {
        // stop and cancel any ruler animation first
        if (rulerAnimator != null) {
            // end() jumps a running fade to its final value and fires onAnimationEnd, which
            // removes its listeners before the new state is set.
            rulerAnimator.end();
            rulerAnimator = null;
        }

        if (keepShow) {
            paints.rulerPaint.setAlpha(178);
        } else {
            final RulerAnimationListener listener = new RulerAnimationListener();
            rulerAnimator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt("PROP_RULER_ALPHA", 178, 0));
            rulerAnimator.setDuration(1000);
            rulerAnimator.addUpdateListener(listener);
            rulerAnimator.addListener(listener);
            // AnticipateInterpolator starts by moving backward, so the alpha briefly rises above
            // 178 before it falls.
            rulerAnimator.setInterpolator(new AnticipateInterpolator());
            rulerAnimator.start();
        }
    }

    /**
     * false hides the ruler now; true does not show it, it only lets the next touch bring it in.
     */
    public void setIsExportPageShowRuler(boolean showRulerNow) {
        showRuler = showRulerNow;

        if (!showRuler) {
            paints.rulerPaint.setAlpha(0);
        }
    }

    public void setExportEvenBitmap(boolean enable) {
        exportEvenBitmap = enable;
    }

    public void setForceRatioMove(boolean forceRatioMove) {
        this.forceRatioMove = forceRatioMove;
    }

    /**
     * Sets the tilt and rescales the crop so it keeps the same share of the largest box that fits
     * inside the tilted image, then re-clamps the pan. Ignored in crop-only mode.
     */
    public void setSubDegree(@IntRange int degree) {
        if (cropMethod == CropMethodMode.CROP_ONLY) {
            return;
        }

        // stop and cancel any crop animation first
        cancelCropAnimator();
        // getScaleLimit reads the helper's cached geometry, so it is refreshed before both limits
        // are taken.
        gestureListener.helper.update();
        final ScaleLimit old = gestureListener.getScaleLimit();
        subDegree = degree;
        final ScaleLimit now = gestureListener.getScaleLimit();
        // helper.scaledHeight is the same for both calls, so this is the old bounding height over
        // the new one. Square crop going from 0 to 45 degrees: the bounding box grows by cos45 +
        // sin45 = 1.414, so the crop shrinks to 0.707 of its size.
        final float scale = now.height / old.height;
        cropWidth *= scale;
        cropHeight *= scale;
        // A zero-length pan in panning mode runs only the bound checks, pulling the focus back so
        // the rescaled crop stays over the image.
        gestureListener.mode = 0;
        gestureListener.onScroll(null, null, 0, 0);
        postInvalidate();
        notifyFinished();
    }

    /**
     * In the layout editor only a diagonal line is drawn; with no image nothing is drawn.
     */
    @Override
    public void onDraw(@NonNull final Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawLine(0, 0, canvas.getWidth(), canvas.getHeight(), paints.borderPaint);
            return;
        } else if (image == null) {
            return;
        }

        // Reapplied every frame because maskAlpha is a public field that may have changed since
        // the last draw.
        paints.background.setAlpha((int) (maskAlpha * 255f));
        drawCropView(canvas, image, false, padding, focusX, focusY, mirrorX, mirrorY, mainDegree, subDegree, cropWidth, cropHeight, cropMoveRegion, paints, cropMethod);

        // Developer-mode overlay of the last touch point and the edge line recorded by the gesture
        // code.
        if (DebugFlags.isDeveloperMode()) {
            for (BrushSizeAdapter brush : touchLines) {
                canvas.drawLine(brush.start.x, brush.start.y, brush.end.x, brush.end.y, brush.paint);
            }

            for (TouchPoint p : touchPoints) {
                canvas.drawCircle(p.center.x, p.center.y, p.radius, p.paint);
            }
        }
    }

    /**
     * Layout is recomputed from getWidth and getHeight on every draw and gesture, so a size change
     * only needs a repaint.
     */
    @Override
    public void onSizeChanged(final int sizeNew, final int sizeNew1, final int sizeOld, final int sizeOld1) {
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // New touch: listeners learn the view is touched, the ruler shows at full strength if
        // allowed, and both detectors see the down event so either can take the gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            postTouchState(true);

            if (showRuler) {
                animateRuler(true);
            }

            invalidate();
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release the drag is committed; the running crop animation is ended first so its
            // final values are the starting point here.
            postTouchState(false);
            // stop any crop animation first
            cancelCropAnimator();

            // hide ruler until touched
            if (cropMethod == CropMethodMode.CROP_AND_ROTATE || showRuler) {
                animateRuler(false);
            }

            // animate fit
            float cropWidth = this.cropWidth;
            float cropHeight = this.cropHeight;
            final PointF centerPoint = new PointF(focusX, focusY);

            // With all offsets zero, size and focus keep their values and the animator below runs
            // with equal start and end values.
            if (cropMoveRegion.left != 0 || cropMoveRegion.right != 0 || cropMoveRegion.top != 0 || cropMoveRegion.bottom != 0) {
                cropWidth = this.cropWidth + cropMoveRegion.left - cropMoveRegion.right;
                cropHeight = this.cropHeight + cropMoveRegion.top - cropMoveRegion.bottom;
                // The box centre moved by minus the mean offset; rotating that by -subDegree and
                // applying the mirrors gives the shift in image fractions, and subtracting it
                // gives the new focus. In the example above the mean is -0.05, so focusX rises by
                // 0.05 with no tilt or mirror.
                centerPoint.set((cropMoveRegion.left + cropMoveRegion.right) / 2f, (cropMoveRegion.top + cropMoveRegion.bottom) / 2f);
                double radius = Math.hypot(centerPoint.x, centerPoint.y);
                double theta = Math.atan2(centerPoint.y, centerPoint.x) - Math.toRadians(subDegree);
                centerPoint.set((float) (focusX - radius * Math.cos(theta) * mirrorX), (float) (focusY - radius * Math.sin(theta) * mirrorY));
            }

            // Offsets go to 0 while size and focus go to their new values, so the animation ends
            // with the same image area in a box re-fitted to the view, over 200 ms.
            final CropAnimationListener listener = new CropAnimationListener();
            cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_LEFT", cropMoveRegion.left, 0),
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_TOP", cropMoveRegion.top, 0),
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_RIGHT", cropMoveRegion.right, 0),
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_BOTTOM", cropMoveRegion.bottom, 0),
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_WIDTH", this.cropWidth, cropWidth),
                    PropertyValuesHolder.ofFloat("PROP_CROP_REGION_HEIGHT", this.cropHeight, cropHeight),
                    PropertyValuesHolder.ofFloat("PROP_FOCUS_X", focusX, centerPoint.x),
                    PropertyValuesHolder.ofFloat("PROP_FOCUS_Y", focusY, centerPoint.y));
            cropAnimator.setDuration(200);
            cropAnimator.addUpdateListener(listener);
            cropAnimator.addListener(listener);
            cropAnimator.start();
            // Every release reports onCropFinished, whether or not anything moved.
            notifyFinished();

            // The release also goes to both detectors so they finish their own tracking, including
            // tap detection.
            gestureDetector.onTouchEvent(event);
            scaleDetector.onTouchEvent(event);
            return true;
        } else if (event.getPointerCount() == 1 || gestureListener.mode != 0) {
            gestureDetector.onTouchEvent(event);
        } else {
            scaleDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Animates every crop field to its default over 200 ms: quarter turn and tilt to 0, mirrors to
     * 1, focus to the centre, drag offsets to 0, and crop fractions to the given targets.
     */
    public final void animateCropTo(float cropWidth, float cropHeight) {
        final CropAnimationListener listener = new CropAnimationListener();
        cropAnimator = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_WIDTH", this.cropWidth, cropWidth),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_HEIGHT", this.cropHeight, cropHeight),
                PropertyValuesHolder.ofFloat("PROP_MIRROR_X", mirrorX, 1f),
                PropertyValuesHolder.ofFloat("PROP_MIRROR_Y", mirrorY, 1f),
                PropertyValuesHolder.ofFloat("PROP_FOCUS_X", focusX, 0.5f),
                PropertyValuesHolder.ofFloat("PROP_FOCUS_Y", focusY, 0.5f),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_LEFT", cropMoveRegion.left, 0),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_TOP", cropMoveRegion.top, 0),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_RIGHT", cropMoveRegion.right, 0),
                PropertyValuesHolder.ofFloat("PROP_CROP_REGION_MOVE_BOTTOM", cropMoveRegion.bottom, 0),
                PropertyValuesHolder.ofInt("PROP_MAIN_DEGREE", mainDegree, 0),
                PropertyValuesHolder.ofInt("PROP_SUB_DEGREE", subDegree, 0));
        cropAnimator.setDuration(200);
        cropAnimator.addUpdateListener(listener);
        cropAnimator.addListener(listener);
        cropAnimator.start();
    }

    /**
     * end() rather than cancel() makes the animation snap to its targets and run onAnimationEnd,
     * so no field is left at an in-between value.
     */
    public final void cancelCropAnimator() {
        if (cropAnimator != null) {
            cropAnimator.end();
            cropAnimator = null;
        }
    }

    /**
     * The listener call runs later on the UI thread, after the current touch handling returns.
     */
    public final void postTouchState(final boolean isTouched) {
        post(() -> dispatchTouchState(isTouched));
    }

    /**
     * Listeners run on the UI thread while the listeners set is locked; null entries are skipped.
     */
    public final void postDegreeChanged(final int degree) {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                synchronized (listeners) {
                    for (CropStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onDegreeChanged(degree);
                        }
                    }
                }
            }
        });
    }

    /**
     * Same posting pattern as postDegreeChanged, calling onCropFinished on each listener.
     */
    public final void notifyFinished() {
        post(new Runnable() {
            @Override
            public void run() {
                removeCallbacks(this);
                synchronized (listeners) {
                    for (CropStateListener listener : listeners) {
                        if (listener != null) {
                            listener.onCropFinished();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier tap handler; null sends taps back to the default handling.
     */
    public void setOnCropViewClickListener(final ActivityState activityState) {
        tapListener = activityState;
    }

    /**
     * Runs on the calling thread; postTouchState uses it to deliver on the UI thread.
     */
    public final void dispatchTouchState(final boolean isTouched) {
        synchronized (listeners) {
            for (CropStateListener listener : listeners) {
                if (listener != null) {
                    listener.onTouchStateChanged(isTouched);
                }
            }
        }
    }

    /**
     * Aspect ratio of the crop in image pixels. Example: 0.75 of 4000 over 1 of 3000 is 1.0. The
     * image must be set.
     */
    public float getCropRatio() {
        return cropWidth * image.getWidth() / (cropHeight * image.getHeight());
    }

    /**
     * Largest crop fractions allowed at the current tilt, as produced by getScaleLimit.
     */
    public static class ScaleLimit {
        public float width, height;

        public ScaleLimit(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * onTap's return value becomes onSingleTapUp's result.
     */
    public interface ActivityState {
        boolean onTap(final MotionEvent motionEvent);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RotateDirection {
    }

    /**
     * Shared translucent paints, alpha 100 and stroke 1, for the developer overlay: onDown marks
     * the touch in yellow and the chosen edge in red.
     */
    public static class ProgressDialog {
        public static final Paint red = new Paint();
        public static final Paint green = new Paint();
        public static final Paint yellow = new Paint();
        public static final Paint blue = new Paint();
        public static final Paint cyan = new Paint();
        public static final Paint[] paints = {red, green, yellow, blue, cyan};

        static {
            red.setColor(Color.RED);
            red.setStrokeWidth(1f);
            red.setAlpha(100);
            green.setColor(Color.GREEN);
            green.setStrokeWidth(1f);
            green.setAlpha(100);
            yellow.setColor(Color.YELLOW);
            yellow.setStrokeWidth(1f);
            yellow.setAlpha(100);
            blue.setColor(Color.BLUE);
            blue.setStrokeWidth(1f);
            blue.setAlpha(100);
            cyan.setColor(Color.CYAN);
            cyan.setStrokeWidth(1f);
            cyan.setAlpha(100);
        }
    }

    /**
     * Paints and sizes drawCropView needs, bundled so the static method works with or without a
     * view instance.
     */
    public static class ModelPathDecoders {
        public Paint background = new Paint();
        public Paint borderPaint = new Paint();
        public Paint rulerPaint = new Paint();
        public Paint cornerPaint = new Paint();
        public Paint guidePaint = new Paint();
        /**
         * Length of the centred edge handles in pixels; initAttributes replaces the 200 default.
         */
        public float cornerLength = 200f;
        /**
         * Created in initAttributes; drawCropView attaches it to the background paint only for its
         * first pass.
         */
        public BitmapShader shader;
    }

    /**
     * Applies whichever animated properties the current animator carries; getAnimatedValue returns
     * null for names the animator does not hold, so each field changes only when its property is
     * present.
     */
    public class CropAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            // Degree properties come from ofInt and arrive as Integer; crop, focus, mirror and
            // offset properties come from ofFloat and arrive as Float.
            Object degree = animation.getAnimatedValue("PROP_MAIN_DEGREE");

            if (degree != null) {
                mainDegree = (int) degree;
            }

            degree = animation.getAnimatedValue("PROP_SUB_DEGREE");

            if (degree != null) {
                subDegree = (int) degree;
            }

            Object scale = animation.getAnimatedValue("PROP_CROP_REGION_WIDTH");

            if (scale != null) {
                cropWidth = (float) scale;
            }

            scale = animation.getAnimatedValue("PROP_CROP_REGION_HEIGHT");

            if (scale != null) {
                cropHeight = (float) scale;
            }

            Object focus = animation.getAnimatedValue("PROP_FOCUS_X");

            if (focus != null) {
                focusX = (float) focus;
            }

            focus = animation.getAnimatedValue("PROP_FOCUS_Y");

            if (focus != null) {
                focusY = (float) focus;
            }

            Object mirror = animation.getAnimatedValue("PROP_MIRROR_X");

            if (mirror != null) {
                // Each time an interpolated mirror factor changes sign, subDegree is negated once;
                // if both mirrors flip in one animation it is negated twice.
                Boolean oldM = mirrorX > 0;
                Boolean newM = (float) mirror > 0;

                if (oldM != newM) {
                    subDegree = -subDegree;
                }

                mirrorX = (float) mirror;
            }

            mirror = animation.getAnimatedValue("PROP_MIRROR_Y");

            if (mirror != null) {
                Boolean oldM = mirrorY > 0;
                Boolean newM = (float) mirror > 0;

                if (oldM != newM) {
                    subDegree = -subDegree;
                }

                mirrorY = (float) mirror;
            }

            Object shift = animation.getAnimatedValue("PROP_CROP_REGION_MOVE_LEFT");

            if (shift != null) {
                cropMoveRegion.left = (float) shift;
            }

            shift = animation.getAnimatedValue("PROP_CROP_REGION_MOVE_TOP");

            if (shift != null) {
                cropMoveRegion.top = (float) shift;
            }

            shift = animation.getAnimatedValue("PROP_CROP_REGION_MOVE_RIGHT");

            if (shift != null) {
                cropMoveRegion.right = (float) shift;
            }

            shift = animation.getAnimatedValue("PROP_CROP_REGION_MOVE_BOTTOM");

            if (shift != null) {
                cropMoveRegion.bottom = (float) shift;
            }

            // request invalidate
            postInvalidate();
        }

        /**
         * Listeners are removed so the finished animator holds no reference to this view; in
         * crop-and-rotate mode the ruler then fades, and the final tilt is reported.
         */
        @Override
        public void onAnimationEnd(final Animator animator) {
            ((ValueAnimator) animator).removeAllUpdateListeners();
            animator.removeAllListeners();

            if (cropMethod == CropMethodMode.CROP_AND_ROTATE) {
                animateRuler(false);
            }

            postDegreeChanged(subDegree);
        }
    }

    /**
     * Applies the alpha from animateRuler's fade and repaints on each frame, then detaches itself
     * when the fade ends.
     */
    public class RulerAnimationListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            final Object rulerAlpha = animation.getAnimatedValue("PROP_RULER_ALPHA");

            if (rulerAlpha != null) {
                paints.rulerPaint.setAlpha((int) rulerAlpha);
            }

            postInvalidate();
        }

        @Override
        public void onAnimationEnd(final Animator animator) {
            ((ValueAnimator) animator).removeAllUpdateListeners();
            animator.removeAllListeners();
        }
    }

    /**
     * Each value is width over height. ORIGINAL (0) and FREE (-1) are markers: both region-mode
     * methods test for them before any ratio arithmetic, so they never reach a division.
     */
    public enum CropRegionMode {
        ORIGINAL		(0.0f),
        FREE			(-1.0f),
        SQUARE			(1.0f),
        R2x3			(2.0f / 3.0f),
        R3x2			(3.0f / 2.0f),
        R3x4			(3.0f / 4.0f),
        R4x3			(4.0f / 3.0f),
        R9x16			(9.0f / 16.0f),
        R16x9			(16.0f / 9.0f),
        R9x17			(9.0f / 17.0f),
        R17x9			(17.0f / 9.0f),
        R4x5			(4.0f / 5.0f);

        public final float ratio;
        CropRegionMode(final float ratio) {
            this.ratio = ratio;
        }
    }

    /**
     * CROP_ONLY fits the whole image and hides border, corners and handles; tilt and pinch are
     * ignored, and edge drags act only with forceRatioMove.
     */
    public enum CropMethodMode {
        CROP_ONLY,
        CROP_AND_ROTATE
    }

    /**
     * Calls from this view arrive on the UI thread through post, unless dispatchTouchState is
     * called directly.
     */
    public interface CropStateListener {
        void onTouchStateChanged(boolean isTouched);
        void onDegreeChanged(int degree);
        void onCropFinished();
    }

    /**
     * Line segment for the developer overlay; onDown records the chosen edge with it.
     */
    public class BrushSizeAdapter {
        public PointF start;
        public PointF end;
        public Paint paint;

        public BrushSizeAdapter(float startX, float startY, float endX, float endY, Paint paint) {
            this.start = new PointF(startX, startY);
            this.end = new PointF(endX, endY);
            this.paint = paint;
        }
    }

    /**
     * Circle for the developer overlay; onDown records the touch point with it.
     */
    public static class TouchPoint {
        public PointF center;
        public float radius;
        public Paint paint;

        public TouchPoint(float centerX, float centerY, float radius, Paint paint) {
            this.center = new PointF(centerX, centerY);
            this.radius = radius;
            this.paint = paint;
        }
    }

    /**
     * Touch listener of this view
     *
     *     . drag inside the crop area                       ->    pan the image
     *     . pinch in/out                                    ->    scale
     *     . drag on an edge                                 ->    resize the crop area
     *     . tap once                                        ->    forwarded to the click listener
     */
    public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Set in onDown: 2 when the touch starts near a crop edge, otherwise 0. onScale and
         * setSubDegree force 0 before their zero-length pan.
         */
        public int mode = 0;       // 0 panning       1 move corner       2 move edge
        /**
         * Chosen edge in the crop frame: 0 left, 1 top, 2 right, 3 bottom. The same number also
         * indexes the crop corners, ordered left-top, right-top, right-bottom, left-bottom.
         */
        public int pointer = -1;       // index of the touched corner or edge
        /**
         * Cached screen geometry; update() must run before fillCornerPoints, the unrotate helpers
         * or getScaleLimit read it.
         */
        public PelneVelRepository helper = new PelneVelRepository();

        public class PelneVelRepository {
            public float snapThresholdX, snapThresholdY, viewWidth, viewHeight, imageWidth, imageHeight, centerX, centerY, moveLeft, moveTop, moveRight, moveBottom, scaledWidth, scaledHeight, scale;

            /**
             * Recomputes the layout drawCropView uses in crop-and-rotate mode from the current
             * view size, image and crop fractions. A null image leaves the previous values in
             * place.
             */
            public void update() {
                if (image == null) {
                    Log.error("[CropRotateView][update]", "bitmap is null");
                    return;
                }

                imageWidth = image.getWidth();
                imageHeight = image.getHeight();
                viewWidth = getWidth() - 2f * padding;
                viewHeight = getHeight() - 2f * padding;
                centerX = viewWidth / 2f + padding;
                centerY = viewHeight / 2f + padding;
                scaledWidth = imageWidth * cropWidth;
                scaledHeight = imageHeight * cropHeight;

                if (mainDegree % 180 == 0) {
                    if (scaledWidth / scaledHeight > viewWidth / viewHeight) {
                        scale = viewWidth / scaledWidth;
                    } else {
                        scale = viewHeight / scaledHeight;
                    }
                } else {
                    if (scaledHeight / scaledWidth > viewWidth / viewHeight) {
                        scale = viewWidth / scaledHeight;
                    } else {
                        scale = viewHeight / scaledWidth;
                    }
                }

                // From here scaledWidth and scaledHeight are the on-screen crop size, and scale
                // converts image pixels to screen pixels.
                scaledWidth *= scale;
                scaledHeight *= scale;
                moveLeft = cropMoveRegion.left * imageWidth * scale;
                moveRight = cropMoveRegion.right * imageWidth * scale;
                moveTop = cropMoveRegion.top * imageHeight * scale;
                moveBottom = cropMoveRegion.bottom * imageHeight * scale;

                // Smallest distance, in screen pixels, kept between the dragged point and the
                // opposite corner: 200 image pixels at the current scale, but never under 100. At
                // scale 0.3 that is 100; at scale 1 it is 200.
                snapThresholdX = Math.max(100, scale * 200);
                snapThresholdY = Math.max(100, scale * 200);
            }
        }

        /**
         * Turns screen vectors, in place, into crop-frame image fractions: rotate back by the
         * quarter turn, then divide by image size and display scale. Example: mainDegree 90,
         * vector (10, 0), 1000x1000 image at scale 0.5: rotating gives (0, -10), dividing gives
         * (0, -0.02).
         */
        public final void unrotateMain(PointF... move) {
            for (PointF m : move) {
                double radius = Math.hypot(m.x, m.y);
                double theta = Math.atan2(m.y, m.x) - Math.toRadians(mainDegree);
                double width = radius * Math.cos(theta);
                double height = radius * Math.sin(theta);
                m.x = (float) (width / helper.imageWidth / helper.scale);
                m.y = (float) (height / helper.imageHeight / helper.scale);
            }
        }

        /**
         * Like unrotateMain but also undoes the tilt, so the result lies along the image's own
         * axes, as panning needs.
         */
        public final void unrotateAll(PointF... move) {
            for (PointF m : move) {
                double radius = Math.hypot(m.x, m.y);
                double theta = Math.atan2(m.y, m.x) - Math.toRadians(mainDegree + subDegree);
                double width = radius * Math.cos(theta);
                double height = radius * Math.sin(theta);
                m.x = (float) (width / helper.imageWidth / helper.scale);
                m.y = (float) (height / helper.imageHeight / helper.scale);
            }
        }

        /**
         * Screen positions of the four crop corners (first array) and four image corners (second),
         * each ordered left-top, right-top, right-bottom, left-bottom in its own frame. Either
         * array may be null; a non-null array whose length is not 4 makes the call do nothing.
         */
        public final void fillCornerPoints(final PointF[] alignDegree, final PointF[] alignOrigin) {
            if (alignDegree != null || alignOrigin != null) {
                if (alignDegree == null || alignDegree.length == 4) {
                    if (alignOrigin == null || alignOrigin.length == 4) {
                        float[] mf = new float[8];

                        if (alignDegree != null) {
                            // Crop box with drag offsets, laid out as in drawCropView and rotated
                            // only by the quarter turn about the view centre.
                            final RectF levelFocusRegion = new RectF();
                            levelFocusRegion.left = -helper.scaledWidth / 2f;
                            levelFocusRegion.top = -helper.scaledHeight / 2f;
                            levelFocusRegion.right = levelFocusRegion.left + helper.scaledWidth;
                            levelFocusRegion.bottom = levelFocusRegion.top + helper.scaledHeight;
                            levelFocusRegion.left -= helper.moveLeft;
                            levelFocusRegion.top -= helper.moveTop;
                            levelFocusRegion.right -= helper.moveRight;
                            levelFocusRegion.bottom -= helper.moveBottom;
                            Matrix powerMatrix = new Matrix();
                            powerMatrix.setRotate(mainDegree);
                            powerMatrix.postTranslate(helper.centerX, helper.centerY);
                            powerMatrix.mapPoints(mf, new float[]{levelFocusRegion.left, levelFocusRegion.top, levelFocusRegion.right, levelFocusRegion.top, levelFocusRegion.right, levelFocusRegion.bottom, levelFocusRegion.left, levelFocusRegion.bottom});

                            alignDegree[0] = new PointF(mf[0], mf[1]);
                            alignDegree[1] = new PointF(mf[2], mf[3]);
                            alignDegree[2] = new PointF(mf[4], mf[5]);
                            alignDegree[3] = new PointF(mf[6], mf[7]);
                        }

                        if (alignOrigin != null) {
                            // Image outline at display scale, rotated by quarter turn plus tilt.
                            // With a mirror of -1 the focus offset is measured from the other
                            // side, where the flipped image lies.
                            final float imageWidth = helper.imageWidth * helper.scale;
                            final float imageHeight = helper.imageHeight * helper.scale;
                            final RectF rotateFocusRegion = new RectF();
                            rotateFocusRegion.left = (mirrorX != -1f) ? (-focusX * imageWidth) : ((focusX - 1f) * imageWidth);
                            rotateFocusRegion.top = (mirrorY != -1f) ? (-focusY * imageHeight) : ((focusY - 1f) * imageHeight);
                            rotateFocusRegion.right = rotateFocusRegion.left + imageWidth;
                            rotateFocusRegion.bottom = rotateFocusRegion.top + imageHeight;
                            Matrix originMatrix = new Matrix();
                            originMatrix.setRotate(mainDegree + subDegree);
                            originMatrix.postTranslate(helper.centerX, helper.centerY);
                            originMatrix.mapPoints(mf, new float[]{rotateFocusRegion.left, rotateFocusRegion.top, rotateFocusRegion.right, rotateFocusRegion.top, rotateFocusRegion.right, rotateFocusRegion.bottom, rotateFocusRegion.left, rotateFocusRegion.bottom});

                            alignOrigin[0] = new PointF(mf[0], mf[1]);
                            alignOrigin[1] = new PointF(mf[2], mf[3]);
                            alignOrigin[2] = new PointF(mf[4], mf[5]);
                            alignOrigin[3] = new PointF(mf[6], mf[7]);
                        }
                    }
                }
            }
        }

        /**
         * Axis-aligned box around the points; null when no points are given.
         */
        public final RectF unionBounds(final PointF... points) {
            RectF bounds = null;
            for (PointF p : points) {
                if (bounds == null) {
                    bounds = new RectF(p.x, p.y, p.x, p.y);
                } else {
                    bounds.union(p.x, p.y);
                }
            }
            return bounds;
        }

        /**
         * Starts a gesture: records the touch for the overlay, refreshes geometry, and picks an
         * edge when the touch is within 50 px of one of the crop's edge lines.
         */
        @Override
        public boolean onDown(final MotionEvent e) {
            touchPoints.clear();
            touchLines.clear();
            final float x = e.getX();
            final float y = e.getY();
            touchPoints.add(new TouchPoint(x, y, 50f, ProgressDialog.yellow));
            helper.update();
            PointF[] degrees = new PointF[4];
            fillCornerPoints(degrees, new PointF[4]);
            mode = 0;
            pointer = -1;

            // Each test checks one coordinate of one corner: x of corners 0 and 2, y of corners 1
            // and 3, which are the left, top, right and bottom lines with no quarter turn. Only
            // distance to the infinite line is tested, and the first match in that order wins.
            if (Math.abs(x - degrees[0].x) < 50f) {
                mode = 2;
                pointer = 0;
            } else if (Math.abs(y - degrees[1].y) < 50f) {
                mode = 2;
                pointer = 1;
            } else if (Math.abs(x - degrees[2].x) < 50f) {
                mode = 2;
                pointer = 2;
            } else if (Math.abs(y - degrees[3].y) < 50f) {
                mode = 2;
                pointer = 3;
            }

            // At 90 or 270 degrees the screen line matched above belongs to the next crop edge, so
            // the index moves up by one. Example at 90: corner 0 lands at the screen top-right, so
            // its x is the screen right side, which is the crop's top edge, index 1.
            if (mode == 2 && mainDegree % 180 != 0) {
                pointer = (pointer + 1) % 4;
                touchLines.add(new BrushSizeAdapter(degrees[pointer].x, degrees[pointer].y, degrees[(pointer + 3) % 4].x, degrees[(pointer + 3) % 4].y, ProgressDialog.red));
            }

            postInvalidate();
            // Only a single-finger down starts a scroll gesture.
            return e.getPointerCount() == 1;
        }

        /**
         * GestureDetector calls this with movement since the last event; onScale and setSubDegree
         * call it with nulls and zero distance to reapply the limits. Each move is trimmed in
         * screen space first, then converted to image fractions.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distX, final float distY) {
            helper.update();
            // distX and distY are previous minus current position, so dragging right gives a
            // negative x.
            final PointF move = new PointF(distX, distY);
            PointF[] degrees = new PointF[4];
            PointF[] origins = new PointF[4];
            fillCornerPoints(degrees, origins);

            // panning
            if (mode == 0) {
                // Without tilt the limits are simple in image fractions: after conversion the
                // focus is clamped so half the crop fits on each side. Example: cropWidth 0.6
                // keeps focusX within 0.3..0.7.
                if (subDegree == 0) {
                    unrotateAll(move);
                    focusX += move.x * mirrorX;
                    focusY += move.y * mirrorY;

                    if (focusX - cropWidth / 2f < 0) {
                        focusX = cropWidth / 2f;
                    } else {
                        if (focusX + cropWidth / 2f > 1) {
                            focusX = 1 - cropWidth / 2f;
                        }
                    }

                    if (focusY - cropHeight / 2f < 0) {
                        focusY = cropHeight / 2f;
                    } else {
                        if (focusY + cropHeight / 2f > 1) {
                            focusY = 1 - cropHeight / 2f;
                        }
                    }
                } else {
                    // With tilt the image edges are slanted, so the screen move is trimmed by
                    // rotateConstrain before conversion.
                    rotateConstrain(degrees, origins, move);
                    unrotateAll(move);
                    focusX += move.x * mirrorX;
                    focusY += move.y * mirrorY;
                }
                // resizing by corner
            } else if (mode == 1 || forceRatioMove) {
                // Corner drag: pointer names a corner, and the two edges meeting there both take
                // the move.
                constrainToBounds(degrees, origins, move);
                unrotateMain(move);

                if (pointer == 0) {
                    cropMoveRegion.left += move.x;
                    cropMoveRegion.top += move.y;
                } else if (pointer == 1) {
                    cropMoveRegion.right += move.x;
                    cropMoveRegion.top += move.y;
                } else if (pointer == 2) {
                    cropMoveRegion.right += move.x;
                    cropMoveRegion.bottom += move.y;
                } else if (pointer == 3) {
                    cropMoveRegion.left += move.x;
                    cropMoveRegion.bottom += move.y;
                }
            } else if (mode == 2) {
                // Ignored in crop-only mode. An edge drag drops any ratio lock by setting
                // freeCrop.
                if (cropMethod != CropMethodMode.CROP_ONLY) {
                    freeCrop = true;
                    constrainToBounds(degrees, origins, move);
                    unrotateMain(move);

                    if (pointer == 0) {
                        cropMoveRegion.left += move.x;
                    } else if (pointer == 1) {
                        cropMoveRegion.top += move.y;
                    } else if (pointer == 2) {
                        cropMoveRegion.right += move.x;
                    } else if (pointer == 3) {
                        cropMoveRegion.bottom += move.y;
                    }
                }
            }

            // Runs on the UI thread, so invalidate is called directly.
            invalidate();
            return true;
        }

        /**
         * Keeps the dragged point at least the snap threshold away from the opposite corner on
         * each axis, so the crop cannot shrink below the minimum or turn inside out.
         */
        public final void constrainTB(final PointF[] alignSize, final PointF move) {
            PointF mv0 = alignSize[pointer];
            PointF mv2 = alignSize[(pointer + 2) % 4];

            if (freeCrop) {
                // Example: corner x 400, opposite 100, threshold 100, move 250: the new x 150 is
                // only 50 away, so move becomes 400 - 100 - 100 = 200 and the corner stops at x
                // 200.
                if (Math.abs((mv0.x - move.x) - mv2.x) < helper.snapThresholdX) {
                    move.x = mv0.x - mv2.x - (mv0.x > mv2.x ? helper.snapThresholdX : -helper.snapThresholdX);
                }

                if (Math.abs((mv0.y - move.y) - mv2.y) < helper.snapThresholdY) {
                    move.y = mv0.y - mv2.y - (mv0.y > mv2.y ? helper.snapThresholdY : -helper.snapThresholdY);
                }
            } else {
                // With a ratio lock the proposed point is projected onto the diagonal through the
                // dragged and opposite corners; every point on that diagonal keeps the aspect
                // ratio.
                Line diagonal = new Line(alignSize[pointer], alignSize[(pointer + 2) % 4]);
                PointF suggest = diagonal.perpendicularThrough(new PointF(alignSize[pointer].x - move.x, alignSize[pointer].y - move.y)).intersect(diagonal);

                // The projection fails when the two lines have equal slopes; the move is then left
                // as it is.
                if (suggest == null) {
                    return;
                }

                // Snapping on one axis recomputes the other from the diagonal, so the point stays
                // on it.
                if (Math.abs(suggest.x - mv2.x) < helper.snapThresholdX) {
                    suggest.y = diagonal.yForX(suggest.x = mv2.x + (suggest.x > mv2.x ? helper.snapThresholdX : -helper.snapThresholdX));
                }

                if (Math.abs(suggest.y - mv2.y) < helper.snapThresholdY) {
                    suggest.x = diagonal.xForY(suggest.y = mv2.y + (suggest.y > mv2.y ? helper.snapThresholdY : -helper.snapThresholdY));
                }

                // The move is rebuilt as current position minus target.
                move.x = alignSize[pointer].x - suggest.x;
                move.y = alignSize[pointer].y - suggest.y;
            }
        }

        /**
         * Stops a moving corner (base, shifted by move) from crossing an image edge line, judged
         * against its neighbour adjusting, which stays put. If both share x, the crop edge between
         * them is vertical and only y is tested at that x; otherwise only x at base's y. On a
         * crossing, move is cut so base lands on the line.
         */
        public final void clampPoint(PointF base, PointF adjusting, Line edge, PointF move) {
            if (base.x == adjusting.x) {
                final float alpha = edge.yForX(base.x);

                if (adjusting.y > alpha != base.y - move.y > alpha) {
                    move.y = base.y - alpha;
                }
            } else {
                final float theta = edge.xForY(base.y);

                if (adjusting.x > theta != base.x - move.x > theta) {
                    move.x = base.x - theta;
                }
            }
        }

        /**
         * Same crossing test as clampPoint, but the stopping point is written into suggest on the
         * diagonal, so a ratio-locked corner stays on its diagonal.
         */
        public final void clampAlongEdge(PointF base, PointF adjusting, Line edge, Line diagonal, PointF move, PointF suggest) {
            if (base.x == adjusting.x) {
                final float alpha = edge.yForX(base.x);

                if (adjusting.y > alpha != base.y - move.y > alpha) {
                    suggest.set(diagonal.xForY(alpha), alpha);
                }
            } else {
                final float beta = edge.xForY(base.y);

                if (adjusting.x > beta != base.x - move.x > beta) {
                    suggest.set(beta, diagonal.yForX(beta));
                }
            }
        }

        /**
         * Limits a corner or edge move so the crop stays inside the image outline, after the
         * minimum-size rule; the result is left in move.
         */
        public final void constrainToBounds(PointF[] alignSize, PointF[] sizeBounds, PointF move) {
            touchPoints.clear();
            touchLines.clear();
            constrainTB(alignSize, move);

            // Without tilt the image outline is an axis-aligned rectangle, so its bounding box is
            // the exact limit.
            if (subDegree == 0) {
                if (freeCrop) {
                    // Proposed position of the dragged corner, clamped axis by axis into the image
                    // box.
                    PointF motion = new PointF(alignSize[pointer].x - move.x, alignSize[pointer].y - move.y);
                    RectF bounds = unionBounds(sizeBounds);

                    if (bounds != null) {
                        if (motion.x < bounds.left) {
                            move.x = alignSize[pointer].x - bounds.left;
                        } else if (motion.x > bounds.right) {
                            move.x = alignSize[pointer].x - bounds.right;
                        }

                        if (motion.y < bounds.top) {
                            move.y = alignSize[pointer].y - bounds.top;
                        } else if (motion.y > bounds.bottom) {
                            move.y = alignSize[pointer].y - bounds.bottom;
                        }
                    }
                } else {
                    // Ratio lock: the projected point is clamped by x, then by y, each time moving
                    // along the diagonal so the ratio holds.
                    Line diagonal = new Line(alignSize[pointer], alignSize[(pointer + 2) % 4]);
                    PointF suggest = diagonal.perpendicularThrough(new PointF(alignSize[pointer].x - move.x, alignSize[pointer].y - move.y)).intersect(diagonal);

                    if (suggest == null) {
                        return;
                    }

                    RectF bounds = unionBounds(sizeBounds);

                    if (bounds != null) {
                        if (suggest.x < bounds.left) {
                            suggest = new PointF(bounds.left, diagonal.yForX(bounds.left));
                        } else if (suggest.x > bounds.right) {
                            suggest = new PointF(bounds.right, diagonal.yForX(bounds.right));
                        }

                        if (suggest.y < bounds.top) {
                            suggest = new PointF(diagonal.xForY(bounds.top), bounds.top);
                        } else if (suggest.y > bounds.bottom) {
                            suggest = new PointF(diagonal.xForY(bounds.bottom), bounds.bottom);
                        }
                    }

                    move.x = alignSize[pointer].x - suggest.x;
                    move.y = alignSize[pointer].y - suggest.y;
                }
            } else {
                // With tilt the image edges are slanted lines: 0 left, 1 top, 2 right, 3 bottom,
                // following the image corner order.
                Line[] rays = new Line[4];
                rays[0] = new Line(sizeBounds[3], sizeBounds[0]);
                rays[1] = new Line(sizeBounds[0], sizeBounds[1]);
                rays[2] = new Line(sizeBounds[1], sizeBounds[2]);
                rays[3] = new Line(sizeBounds[2], sizeBounds[3]);
                // Image edge the dragged corner is tested against; a negative tilt shifts it by
                // one. The neighbouring edges are picked by offsets from it.
                int referenceEdge = (pointer + ((subDegree < 0) ? 1 : 0)) % 4;

                // Edge drag: the two corners ending the dragged edge are each clamped against the
                // image edge beside them.
                if (mode == 2 && !forceRatioMove) {
                    clampPoint(alignSize[pointer], alignSize[(pointer + 1) % 4], rays[referenceEdge], move);
                    clampPoint(alignSize[(pointer + 3) % 4], alignSize[(pointer + 2) % 4], rays[(referenceEdge + 3) % 4], move);
                } else if (freeCrop) {
                    // Free corner drag: a proposed point past the reference edge is replaced by
                    // its perpendicular foot on that edge, then the two neighbouring corners, each
                    // moving on one axis, are kept inside their own image edges.
                    PointF sub = new PointF(alignSize[pointer].x - move.x, alignSize[pointer].y - move.y);

                    if (rays[referenceEdge].isBeyond(sub, alignSize[(pointer + 2) % 4].x > alignSize[pointer].x)) {
                        PointF subFoot = rays[referenceEdge].intersect(rays[referenceEdge].perpendicularThrough(sub));

                        if (subFoot != null) {
                            move.x = alignSize[pointer].x - subFoot.x;
                            move.y = alignSize[pointer].y - subFoot.y;
                        }
                    }

                    clampPoint(alignSize[(pointer + 1) % 4], alignSize[(pointer + 2) % 4], rays[(referenceEdge + 1) % 4], move);
                    clampPoint(alignSize[(pointer + 3) % 4], alignSize[(pointer + 2) % 4], rays[(referenceEdge + 3) % 4], move);
                } else {
                    // Ratio-locked corner drag: project onto the diagonal, pull back along it
                    // where a neighbour would cross an image edge, then, if still past the
                    // reference edge, use the point where the diagonal meets that edge.
                    Line diagonal = new Line(alignSize[pointer], alignSize[(pointer + 2) % 4]);
                    PointF suggest = diagonal.perpendicularThrough(new PointF(alignSize[pointer].x - move.x, alignSize[pointer].y - move.y)).intersect(diagonal);

                    if (suggest == null) {
                        return;
                    }

                    clampAlongEdge(alignSize[(pointer + 1) % 4], alignSize[(pointer + 2) % 4], rays[(referenceEdge + 1) % 4], diagonal, move, suggest);
                    clampAlongEdge(alignSize[(pointer + 3) % 4], alignSize[(pointer + 2) % 4], rays[(referenceEdge + 3) % 4], diagonal, move, suggest);
                    move.x = alignSize[pointer].x - suggest.x;
                    move.y = alignSize[pointer].y - suggest.y;

                    if (rays[referenceEdge].isBeyond(suggest, alignSize[(pointer + 2) % 4].x > alignSize[pointer].x)) {
                        suggest = rays[referenceEdge].intersect(diagonal);

                        if (suggest != null) {
                            move.x = alignSize[pointer].x - suggest.x;
                            move.y = alignSize[pointer].y - suggest.y;
                        }
                    }
                }
            }
        }

        /**
         * Trims a pan under tilt so no crop corner ends up outside the moved image. The first
         * array holds crop corners and the second image corners; each crop corner is checked
         * against one image edge.
         */
        public final void rotateConstrain(PointF[] alignSize, PointF[] alignDegree, PointF move) {
            touchLines.clear();
            touchPoints.clear();
            Line[] rays = new Line[4];
            rays[0] = new Line(alignDegree[3], alignDegree[0]);
            rays[1] = new Line(alignDegree[0], alignDegree[1]);
            rays[2] = new Line(alignDegree[1], alignDegree[2]);
            rays[3] = new Line(alignDegree[2], alignDegree[3]);

            // Folds the quarter turn into 0..359 and writes it back to the field, so -90 becomes
            // 270.
            mainDegree = (mainDegree + 360) % 360;
            // Starting crop corner for the pairing: 0 at 0 degrees, 3 at 90, 2 at 180, 1 at 270.
            // Its image edge has the same index, or one more under negative tilt.
            int referenceEdge = (4 - mainDegree / 90) % 4;
            int referenceCorner = referenceEdge + ((subDegree < 0) ? 1 : 0);

            // Which side of its edge counts as outside for each pair, in loop order.
            boolean[] isTop = {true, false, false, true};
            for (int i = 0; i < 4; i++) {
                int degreeIndex = (referenceEdge + i) % 4;
                int originIndex = (referenceCorner + i) % 4;
                boolean top = isTop[i];

                PointF degreePoint = alignSize[degreeIndex];
                PointF originPoint = alignDegree[originIndex];
                // Image corner after the pan; the parallel through it is where that image edge
                // will lie.
                PointF offset = new PointF(originPoint.x - move.x, originPoint.y - move.y);
                Line ray = rays[originIndex].parallelThrough(offset);

                // If the crop corner would fall outside, move is reset so the moved edge passes
                // exactly through it: the perpendicular from the moved image corner meets the line
                // through the crop corner parallel to the edge. Later pairs test the already
                // trimmed move.
                if (ray.isBeyond(degreePoint, top)) {
                    Line ray2 = ray.parallelThrough(degreePoint);
                    PointF suggest = ray2.intersect(ray2.perpendicularThrough(offset));

                    if (suggest != null) {
                        move.x = originPoint.x - suggest.x;
                        move.y = originPoint.y - suggest.y;
                    }
                }
            }
        }

        /**
         * Returning true lets the detector report scale steps.
         */
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            return true;
        }

        /**
         * Pinch zoom by changing the crop fraction: spreading fingers gives a factor above 1 and a
         * smaller crop, so the image looks larger. Ignored in crop-only mode.
         */
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            if (cropMethod == CropMethodMode.CROP_ONLY) {
                return true;
            }

            helper.update();
            final ScaleLimit limit = getScaleLimit();
            float s = detector.getScaleFactor();
            // The factor is capped so neither fraction passes the limit for the tilt. Example:
            // cropWidth 0.8, limit 1, factor 0.5 would give 1.6, so the factor becomes 0.8 and
            // cropWidth ends at 1.
            if (cropWidth / s > limit.width) {
                s = cropWidth / limit.width;
            }

            if (cropHeight / s > limit.height) {
                s = cropHeight / limit.height;
            }

            cropWidth /= s;
            cropHeight /= s;
            // A zero-length pan re-clamps the focus for the new size.
            mode = 0;
            onScroll(null, null, 0, 0);
            invalidate();
            return true;
        }

        /**
         * Largest crop fractions that fit inside the tilted image: the on-screen crop rotated by
         * the tilt has a bounding box, widened to the image aspect, and crop over box is the
         * limit. Square image and crop at 45 degrees: the box is 1.414 times the crop, so both
         * limits are 0.707.
         */
        public final ScaleLimit getScaleLimit() {
            double theta = Math.toRadians(Math.abs(subDegree));
            double maxHeight = helper.scaledHeight * Math.cos(theta) + helper.scaledWidth * Math.sin(theta);
            double maxWidth = helper.scaledHeight * Math.sin(theta) + helper.scaledWidth * Math.cos(theta);

            // Growing the smaller side gives a box with the image's proportions that still holds
            // the rotated crop.
            if (maxWidth / maxHeight > helper.imageWidth / helper.imageHeight) {
                maxHeight = maxWidth * helper.imageHeight / helper.imageWidth;
            } else {
                maxWidth = maxHeight * helper.imageWidth / helper.imageHeight;
            }

            // Built from the helper's cached sizes, so helper.update must have run first.
            return new ScaleLimit((float) (helper.scaledWidth / maxWidth), (float) (helper.scaledHeight / maxHeight));
        }

        @Override
        public void onScaleEnd(final ScaleGestureDetector detector) {
        }

        /**
         * Taps go to tapListener when one is set, and its result is returned to the detector.
         */
        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return (tapListener != null) ? tapListener.onTap(e) : super.onSingleTapUp(e);
        }
    }

    /**
     * Straight line kept as y = slope * x + intercept; a vertical line has slope positive infinity
     * and keeps its x in intercept.
     */
    public static class Line {
        public float slope, intercept;

        public Line(float slope, float intercept) {
            this.slope = slope;
            this.intercept = intercept;
        }

        /**
         * Line through two points; identical points throw IllegalArgumentException.
         */
        public Line(@NonNull PointF p1, @NonNull PointF p2) {
            if (p1.x == p2.x) {
                if (p1.y != p2.y) {
                    this.slope = Float.POSITIVE_INFINITY;
                    this.intercept = p1.x;      // actually x
                } else {
                    throw new IllegalArgumentException("p1 equals to p2");
                }
            } else {
                this.slope = (p1.y - p2.y) / (p1.x - p2.x);
                this.intercept = p1.y - slope * p1.x;
            }
        }

        /**
         * Inverse of yForX; with slope 0 the division gives an infinite or NaN result.
         */
        public float xForY(float y) {
            return (y - intercept) / slope;
        }

        public float yForX(float x) {
            return slope * x + intercept;
        }

        @NonNull
        public Line perpendicularThrough(@NonNull PointF p) {
            if (slope == Float.POSITIVE_INFINITY) {
                return new Line(slope, p.x);
            }

            // Slope -1/slope, with the intercept chosen so the line passes through p. Example:
            // slope 2 through (1, 1) gives slope -0.5 and intercept 1.5.
            return new Line(-1f / slope, p.y - p.x * (-1f / slope));
        }

        /**
         * Same slope through p; for a vertical line, the vertical line at p's x.
         */
        @NonNull
        public Line parallelThrough(@NonNull PointF p) {
            if (slope == Float.POSITIVE_INFINITY) {
                return new Line(slope, p.x);
            }

            return new Line(slope, p.y - p.x * slope);
        }

        /**
         * Solves slope * x + intercept = other.slope * x + other.intercept for x. Equal slopes,
         * including two vertical lines, return null. Example: y = x and y = -x + 2 meet at (1, 1).
         */
        @Nullable
        public PointF intersect(@NonNull Line other) {
            if (slope != other.slope) {
                PointF point = new PointF();
                point.x = (other.intercept - intercept) / (slope - other.slope);
                point.y = slope * point.x + intercept;
                return point;
            }
            return null;
        }

        /**
         * Side test by x: finds where the line reaches p's y and, for top true, returns true when
         * that x is right of p (p left of the line); for top false, when it is left of p. Vertical
         * lines throw IllegalStateException.
         */
        public boolean isBeyond(@NonNull PointF x, boolean top) {
            if (slope == Float.POSITIVE_INFINITY) {
                throw new IllegalStateException("Neither left side nor right side");
            }

            final float comparison = (x.y - intercept) / slope;
            return (top) ? comparison > x.x : comparison < x.x;
        }
    }
}
