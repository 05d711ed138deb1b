/*
 * Holds the wig's placement on the photo and posts view events to a WigView on the main thread.
 * updateFromTransform combines the image view matrix, the wig bitmap, the engine transform, the
 * model anchor and the user adjustments into rect, angle and zoom. buildTransform turns those back
 * into a UITransform. computeHitArea maps a region of rect into view pixels. The helper counts as
 * active from updateFromTransform until release; while inactive, buildTransform returns
 * VenusHelper's stored transform. The view is held through a WeakReference, so posted messages are
 * dropped once it is gone or unset.
 */
package zenvoria;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torletro.youcammakeup.jniproxy.UITransform;
import com.torletro.youcammakeup.jniproxy.UIWigModelAnchor;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import graphics.GeometryUtils;
import com.torletro.youcammakeup.widgetpool.wigpreviewview.WigView;
import com.pf.common.utility.ImageUtils2;

import java.lang.ref.WeakReference;

/**
 * Computes the wig transformation and forwards events to the wig view on the main thread.
 */

public class WigTransformHelper {
    /**
     * Scratch copy of the 3x3 image matrix. In android.graphics.Matrix order, indices 0, 2 and 5
     * are x scale, x translation and y translation.
     */
    public final float[] matrixValues = new float[9];
    /**
     * Output of every GeometryUtils.rotatePoint call here. Each call overwrites it, so results
     * must be copied out before the next call, as rotateBounds does.
     */
    public final PointF tmpPoint = new PointF();
    public boolean active;
    public float scale;
    public float offsetX;
    public float offsetY;
    public WeakReference<WigView> viewRef;
    /**
     * In degrees; after updateFromTransform it equals baseAngle plus extraAngle.
     */
    public double angle;
    public double baseAngle;
    public float extraAngle;
    /**
     * Uses right and bottom as width and height, not edges, until updateFromTransform copies it
     * into rect.
     */
    public RectF bounds = new RectF();
    /**
     * Midpoint of the two model anchor points, which wig positions are measured from.
     */
    public final PointF center = new PointF();
    public Paint paint = ImageUtils2.createPaint();
    /**
     * Engine transform scale multiplied by the user's adjustScale.
     */
    public float zoom = 1.0f;
    public final RectF rect = new RectF();
    public final Handler handler;
    public final Adjustments adjustments;

    /**
     * Send all events to view
     */
    private static final int MSG_ON_TOUCH_DOWN = 1;
    /**
     * Message codes dispatched by MessageCallback.
     */
    private static final int MSG_ON_TOUCH_UP = 2;
    private static final int MSG_ON_VISIBILITY = 3;
    private static final int MSG_ON_INVALIDATE = 4;
    private static final int MSG_ON_DOUBLE_TAP = 5;
    private static final int MSG_FINISH = 6;

    public WigTransformHelper() {
        this.adjustments = new Adjustments();
        // Bound to the main looper, so view calls run on the UI thread whichever thread posts
        // them.
        this.handler = new Handler(Looper.getMainLooper(), new MessageCallback());
    }

    public static WigTransformHelper getInstance(){
        return Holder.get();
    }

    public RectF getRect() {
        return rect;
    }

    public final void rotateBounds(RectF rectF) {
        // Only the top-left corner of rectF moves; width and height in right and bottom are left
        // alone.
        float left = rectF.left;
        float top = rectF.top;
        float width = rectF.right;
        float height = rectF.bottom;
        GeometryUtils.rotatePoint(baseAngle, left, top, tmpPoint);
        float cLeft = tmpPoint.x;
        float cTop = tmpPoint.y;
        // The same two ratios place the pivot in inverseRotateBounds and computeHitArea, so all
        // three must change together.
        final float faceRatio = 0.49949494f;
        final float marginHeightRatio = 0.3590517f;
        GeometryUtils.rotatePoint(baseAngle, left + width * faceRatio, top + height * marginHeightRatio, tmpPoint);
        float pivotX = tmpPoint.x;
        float pivotY = tmpPoint.y;
        // Rotating about the pivot: shift the corner to pivot-relative coordinates, rotate by
        // extraAngle, then shift back.
        GeometryUtils.rotatePoint(extraAngle, cLeft - pivotX, cTop - pivotY, tmpPoint);
        cLeft = tmpPoint.x + pivotX;
        cTop = tmpPoint.y + pivotY;
        // Rotating by minus angle, which is baseAngle plus extraAngle, leaves the corner in the
        // frame that rect and buildTransform work in.
        GeometryUtils.rotatePoint(-angle, cLeft, cTop, tmpPoint);
        rectF.left = tmpPoint.x;
        rectF.top = tmpPoint.y;
    }

    public final void inverseRotateBounds(RectF rectF) {
        // The user offset is rotated by minus baseAngle before being added to the corner.
        double a = -baseAngle;
        GeometryUtils.rotatePoint(a, adjustments.adjustX, adjustments.adjustY, tmpPoint);
        rectF.left += tmpPoint.x;
        rectF.top += tmpPoint.y;
        float scale = adjustments.adjustScale;
        float width = rectF.right;
        float height = rectF.bottom;
        // Width and height are scaled by adjustScale, still stored in right and bottom.
        rectF.right = width * scale;
        rectF.bottom = height * scale;
        final float faceRatio = 0.49949494f;
        final float marginHeightRatio = 0.3590517f;
        // Shifting the corner keeps the pivot point fixed while resizing. For example, width 200
        // with adjustScale 1.5 gives 300, and left moves by (200 - 300) × 0.49949494, about -49.9.
        rectF.left += (width - rectF.right) * faceRatio;
        rectF.top += (height - rectF.bottom) * marginHeightRatio;
    }

    /**
     * Compute hit-area for current transform
     */
    public RectF computeHitArea(float imageOffX, float imageOffY) {
        // Rotating the pivot by angle reverses the minus-angle rotation from rotateBounds. An
        // axis-aligned box is then centred there, about 28.6% of rect's width by 32.5% of its
        // height. A new RectF is returned on each call.
        float a = (float) angle;
        RectF r = this.rect;
        float tX = r.left;
        float tY = r.top;
        float tWidth = rect.width();
        float tHeight = rect.height();
        final float faceRatio = 0.49949494f;
        final float marginHeightRatio = 0.3590517f;
        GeometryUtils.rotatePoint(a, tX + tWidth * faceRatio, tY + tHeight * marginHeightRatio, tmpPoint);
        float w2 = tWidth * 0.28585857f / 2f;
        float h2 = tHeight * 0.325f / 2f;
        RectF hitBox = new RectF(tmpPoint.x - w2, tmpPoint.y - h2, tmpPoint.x + w2, tmpPoint.y + h2);
        // Image to view pixels: multiply by the matrix x scale, which is used for both axes, then
        // add the caller's image offset and the matrix translation.
        hitBox.left = scale * hitBox.left + imageOffX + offsetX;
        hitBox.top = scale * hitBox.top + imageOffY + offsetY;
        hitBox.right = scale * hitBox.right + imageOffX + offsetX;
        hitBox.bottom = scale * hitBox.bottom + imageOffY + offsetY;
        return hitBox;
    }

    /**
     * The first edit of a wig shows how to adjust it (WigPanel.notifyFirstEdit). There is no tutorial view
     * or text, so the helper only redraws the wig view with its handles.
     */
    public void showTutorial() {
        // Only a redraw is posted here.
        requestRedraw();
    }

    public void requestRedraw() {
        // Dropping pending redraws first merges a burst of requests into one. requestFinish and
        // sendVisibility do the same, so only the latest visibility is applied.
        this.handler.removeMessages(MSG_ON_INVALIDATE);
        Message msg = Message.obtain(this.handler, MSG_ON_INVALIDATE);
        this.handler.sendMessage(msg);
    }

    public void requestFinish() {
        this.handler.removeMessages(MSG_FINISH);
        Message msg = Message.obtain(this.handler, MSG_FINISH);
        this.handler.sendMessage(msg);
    }

    public void resetAdjustments() {
        adjustments.reset();
    }

    public void updateFromTransform(GLImageView.ViewInfo imageAdjust, Bitmap bitmap, UITransform transform, UIWigModelAnchor modelAnchor) {
        imageAdjust.matrix.getValues(matrixValues);
        // Must run after anything that changes the adjustments, because their values are only read
        // here.
        this.scale = matrixValues[0];
        // Offsets are the matrix translation, already in view pixels.
        this.offsetX = matrixValues[2];
        this.offsetY = matrixValues[5];
        float transformScale = transform.getScale();
        this.zoom = transformScale * adjustments.adjustScale;
        // The engine rotation is in radians and is stored here in degrees, to match adjustAngle.
        this.angle = baseAngle = Math.toDegrees(transform.getRotation());
        // Chained assignment: extraAngle takes adjustAngle, and angle becomes baseAngle plus it.
        // For example, 10 + 5 gives 15.
        this.angle += extraAngle = adjustments.adjustAngle;
        this.center.x = (modelAnchor.getFirstPoint().getX() + modelAnchor.getSecondPoint().getX()) / 2f;
        this.center.y = (modelAnchor.getFirstPoint().getY() + modelAnchor.getSecondPoint().getY()) / 2f;
        // left and top give the wig position relative to the anchor centre, scaled by the
        // transform; right and bottom carry the scaled bitmap size.
        this.bounds = new RectF(
                (transform.getX() - center.x) * transformScale,
                (transform.getY() - center.y) * transformScale,
                bitmap.getWidth() * transformScale,
                bitmap.getHeight() * transformScale);
        // apply adjust translation and scale
        inverseRotateBounds(this.bounds);
        rotateBounds(this.bounds);
        // Turns the width and height form into real edges.
        this.rect.left = this.bounds.left;
        this.rect.top = this.bounds.top;
        this.rect.right = this.bounds.left + this.bounds.right;
        this.rect.bottom = this.bounds.top + this.bounds.bottom;
        // From now on buildTransform uses the values computed here.
        setActive(true);
    }

    /**
     * Clears any old reference first. Passing null just detaches, after which queued messages are
     * dropped.
     */
    public void setView(WigView view) {
        if (this.viewRef != null) {
            this.viewRef.clear();
            this.viewRef = null;
        }
        if (view != null) {
            this.viewRef = new WeakReference<>(view);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    public WigView getView() {
        return this.viewRef == null ? null : this.viewRef.get();
    }

    public double getAngle() {
        return this.angle;
    }

    public float getBaseScale() {
        return this.scale;
    }

    public UITransform buildTransform() {
        UITransform transform = new UITransform();
        if (this.isActive()) {
            // Maps rect's corner back by dividing by zoom and adding the anchor centre. For
            // example, left 50, zoom 2 and centre x 100 give x = 125. Rotation goes back out in
            // radians.
            transform.setX(this.rect.left / this.zoom + this.center.x);
            transform.setY(this.rect.top / this.zoom + this.center.y);
            transform.setScale(this.zoom);
            transform.setRotation((float) Math.toRadians(this.angle));
        } else {
            // While inactive, the engine's stored transform is returned instead of a computed one.
            transform = VenusHelper.getInstance().getWigTransform();
        }
        return transform;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setExtraAngle(float v) {
        // This and the other adjustment setters only change the stored values. They take effect on
        // the next updateFromTransform.
        adjustments.adjustAngle = v;
    }

    public float getExtraAngle() {
        return adjustments.adjustAngle;
    }

    public void setAdjustScale(float v) {
        adjustments.adjustScale = v;
    }

    public float getAdjustScale() {
        return adjustments.adjustScale;
    }

    public void setAdjustOffset(float x, float y) {
        adjustments.adjustX = x;
        adjustments.adjustY = y;
    }

    public float getAdjustX() {
        return adjustments.adjustX;
    }

    public float getAdjustY() {
        return adjustments.adjustY;
    }

    public void sendVisibility(int visibility) {
        this.handler.removeMessages(MSG_ON_VISIBILITY);
        // The visibility travels in arg1; arg2 is not read.
        Message msg = Message.obtain(this.handler, MSG_ON_VISIBILITY, visibility, -1);
        this.handler.sendMessage(msg);
    }

    public void release() {
        // Deactivates the helper and clears VenusHelper's transform. The view reference is kept.
        setActive(false);
        VenusHelper.getInstance().setWigTransform(null);
    }

    public static class Holder{
        /**
         * Created when Holder is first initialized, which the JVM does once and thread-safely on
         * first access, as getInstance does.
         */
        public final static WigTransformHelper INSTANCE = new WigTransformHelper();
        public static WigTransformHelper get(){
            return INSTANCE;
        }
    }

    public class Adjustments {
        /**
         * The user's edits applied on top of the engine transform; reset returns them to no
         * offset, no extra angle and scale 1.
         */
        public float adjustScale = 1.0f;
        public float adjustX;
        public float adjustY;
        public float adjustAngle;

        public void reset() {
            adjustX = 0;
            adjustY = 0;
            adjustScale = 1;
            adjustAngle = 0;
        }
    }

    public class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            // The view is fetched on every message. If it was collected or never set, returning
            // false leaves the message to the Handler's own handleMessage.
            WigView view = getView();
            if (view == null) {
                return false;
            }
            switch (msg.what) {
                case MSG_ON_INVALIDATE:
                    view.redraw();
                    break;
                case MSG_ON_TOUCH_DOWN:
                    // Touch messages must carry a GLImageView.ViewInfo in obj, or this cast
                    // throws.
                    view.onTouchDown((GLImageView.ViewInfo) msg.obj);
                    break;
                case MSG_ON_TOUCH_UP:
                    view.onTouchUp((GLImageView.ViewInfo) msg.obj);
                    break;
                case MSG_ON_DOUBLE_TAP:
                    view.onDoubleTap();
                    break;
                case MSG_FINISH:
                    view.finish();
                    break;
                case MSG_ON_VISIBILITY:
                    // arg1 holds the value passed to sendVisibility.
                    view.setVisibility(msg.arg1);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
