/*
 * Keeps a reference to the selected clip and derives the frame from that clip's current rect
 * whenever hit tests or drawing need it, growing it by the padding divided by the view scale so
 * the gap stays constant on screen. Icons are added with addIcon or addBarIcon and initialised in
 * onInit, or on their first draw if added later. On each draw they are placed on the frame's
 * corners or the middle of its right edge, then turned about the clip's pivot. Touch code maps a
 * point through mapIconPoint or mapEdgeBarPoint before calling the matching hit methods, which
 * compare against the unrotated frame or tail rect.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import androidx.annotation.Nullable;

import app.editor.model.TransformInfo;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;
import com.torletro.youperfect.pfphotoedit.datastruct.IconPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection frame of the layer editor: the border around the selected clip (its rect grown by
 * the padding, turned with the clip) and the control icons on its corners and right edge, kept at
 * the same size on screen while the view zooms. The hit tests take points in the clip's unrotated
 * frame (mapIconPoint) or in the frame of a text bubble's tail (mapEdgeBarPoint).
 */
public class GLControlObject extends BorderRectangleClip {

    /**
     * One control icon: its textured rect and its size in screen pixels, which is divided by
     * viewScale wherever it is placed or hit-tested.
     */
    private static final class Icon {
        final TextureRectangle rectangle;
        final float width;
        final float height;
        final IconPosition position;
        boolean enabled = true;
        /**
         * True once the rectangle has been initialised; onRelease clears it so the next onInit or
         * draw initialises it again.
         */
        boolean initialized;

        Icon(TextureRectangle rectangle, float width, float height, IconPosition position) {
            this.rectangle = rectangle;
            this.width = width;
            this.height = height;
            this.position = position;
        }
    }

    /**
     * Kept in insertion order; the hit test for a position answers from the first enabled icon at
     * that position.
     */
    private final List<Icon> icons = new ArrayList<>();
    @Nullable
    private TextureRectangle target;
    @Nullable
    private RectF subRect;
    @Nullable
    private TransformInfo subFactors;
    /**
     * hasEdgeBar needs this set, together with an attached clip and a tail rect.
     */
    private boolean subHighlight;
    /**
     * World-space gap between clip and frame at zoom 1; getFrame and hitEdgeBar divide it by
     * viewScale.
     */
    private float padding;
    private float minSize;
    private float viewScale = 1f;
    private boolean rightBarVisible = true;
    private boolean edgesVisible = true;

    public GLControlObject(Context context) {
        super(context);
    }

    /**
     * The clip the frame follows (PhotoClip.setControlObject).
     */
    public void attach(@Nullable TextureRectangle clip) {
        target = clip;
    }

    public void detach() {
        // Clearing the tail too makes hasEdgeBar false and hitEdgeBar return MODE_EDGE_NONE until
        // a new tail is set.
        target = null;
        subRect = null;
        subFactors = null;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void addIcon(Bitmap bitmap, float size, IconPosition position) {
        addBarIcon(bitmap, size, size, position);
    }

    public void addBarIcon(Bitmap bitmap, float width, float height, IconPosition position) {
        // Built around the origin with top above bottom (y up); onDraw moves it onto the frame
        // when it draws.
        TextureRectangle rectangle = new TextureRectangle(mContext, new RectF(-width / 2, height / 2, width / 2, -height / 2));
        rectangle.setImage(bitmap, false);
        icons.add(new Icon(rectangle, width, height, position));
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public float getMinSize() {
        return minSize;
    }

    /**
     * The view's zoom: the border, padding and icons are divided by it.
     */
    public void setViewScale(float scale) {
        // Zero or negative scales fall back to 1, which keeps every division by viewScale finite.
        viewScale = scale > 0 ? scale : 1f;
        setZoom(viewScale);
    }

    /**
     * Shows or hides the right edge bar and the edge handles.
     */
    public void setIconVisibility(boolean rightBarVisible, boolean edgesVisible) {
        this.rightBarVisible = rightBarVisible;
        this.edgesVisible = edgesVisible;
    }

    public void setIconEnabled(IconPosition position, boolean enabled) {
        // Every icon at that position changes, not only the first.
        for (Icon icon : icons) {
            if (icon.position == position) {
                icon.enabled = enabled;
            }
        }
    }

    /**
     * The rect of a text bubble's tail (kept by reference, in world space) and its factors; its
     * edge bar answers only while the bubble is highlighted.
     */
    public void setSubRect(@Nullable RectF rect, @Nullable TransformInfo factors, boolean highlight) {
        subRect = rect;
        subFactors = factors;
        subHighlight = highlight;
    }

    public boolean hasEdgeBar() {
        return target != null && subRect != null && subHighlight;
    }

    public float[] mapEdgeBarPoint(PointF point, PointF offset) {
        // The offset is removed first. The point is then turned by minus the tail's rotation about
        // the tail's centre, so hitEdgeBar can compare it with the axis-aligned subRect.
        float[] result = new float[]{point.x - offset.x, point.y - offset.y};
        if (subRect != null && subFactors != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(-subFactors.rotation, subRect.centerX(), subRect.centerY());
            matrix.mapPoints(result);
        }
        return result;
    }

    public TouchModeParam hitEdgeBar(float[] point) {
        if (subRect == null) {
            return TouchModeParam.MODE_EDGE_NONE;
        }
        // With padding 20 and zoom 2, the tail answers up to 10 world units outside its rect.
        float grow = padding / viewScale;
        // Y up: the rect's top is its larger y.
        boolean inside = point[0] >= subRect.left - grow && point[0] <= subRect.right + grow
                && point[1] <= subRect.top + grow && point[1] >= subRect.bottom - grow;
        return inside ? TouchModeParam.MODE_EDGE_BAR : TouchModeParam.MODE_EDGE_NONE;
    }

    /**
     * The tail's top edge centre, unrotated: the pivot its length is scaled from.
     */
    public PointF getTopAnchor() {
        return subRect == null ? new PointF() : new PointF(subRect.centerX(), subRect.top);
    }

    public float[] mapIconPoint(PointF point, PointF offset) {
        if (target == null) {
            return new float[]{point.x - offset.x, point.y - offset.y};
        }
        return target.fitTouchPointWithRectangle(point, offset, false);
    }

    public boolean hitLeftTopIcon(float[] point) {
        return hitIcon(IconPosition.LT, point);
    }

    public boolean hitRightTopIcon(float[] point) {
        return hitIcon(IconPosition.RT, point);
    }

    public boolean hitRightBottomIcon(float[] point) {
        return hitIcon(IconPosition.RB, point);
    }

    public boolean hitLeftBottomIcon(float[] point) {
        return hitIcon(IconPosition.LB, point);
    }

    public boolean hitRightBar(float[] point) {
        return rightBarVisible && hitIcon(IconPosition.EDGE_RIGHT_BAR, point);
    }

    /**
     * An edge of the frame within half the largest icon of the point.
     */
    public TouchModeParam hitEdge(float[] point) {
        RectF frame = getFrame();
        if (!edgesVisible || frame == null) {
            return TouchModeParam.MODE_EDGE_NONE;
        }
        // With no icons the tolerance stays 0, so only points exactly on an edge hit.
        float tolerance = 0f;
        for (Icon icon : icons) {
            // Icons of 48 and 60 pixels at zoom 2 give a tolerance of 60 / 2 / 2 = 15 world units.
            tolerance = Math.max(tolerance, Math.max(icon.width, icon.height) / 2 / viewScale);
        }
        float x = point[0];
        float y = point[1];
        boolean inX = x >= frame.left && x <= frame.right;
        boolean inY = y <= frame.top && y >= frame.bottom;
        // Top and bottom are tested before left and right, so a point near a corner that lies in
        // both ranges reports the horizontal edge.
        if (inX && Math.abs(y - frame.top) <= tolerance) {
            return TouchModeParam.MODE_EDGE_TOP;
        }
        if (inX && Math.abs(y - frame.bottom) <= tolerance) {
            return TouchModeParam.MODE_EDGE_BOTTOM;
        }
        if (inY && Math.abs(x - frame.left) <= tolerance) {
            return TouchModeParam.MODE_EDGE_LEFT;
        }
        if (inY && Math.abs(x - frame.right) <= tolerance) {
            return TouchModeParam.MODE_EDGE_RIGHT;
        }
        return TouchModeParam.MODE_EDGE_NONE;
    }

    /**
     * The middle of the dragged edge of the frame, in the clip's unrotated frame.
     */
    public PointF getEdgeAnchor(TouchModeParam mode) {
        RectF frame = getFrame();
        if (frame == null) {
            return new PointF();
        }
        switch (mode) {
            case MODE_EDGE_TOP:
                return new PointF(frame.centerX(), frame.top);
            case MODE_EDGE_BOTTOM:
                return new PointF(frame.centerX(), frame.bottom);
            case MODE_EDGE_LEFT:
                return new PointF(frame.left, frame.centerY());
            case MODE_EDGE_RIGHT:
                return new PointF(frame.right, frame.centerY());
            default:
                // Any non-edge mode, such as MODE_EDGE_NONE, falls back to the frame's centre.
                return new PointF(frame.centerX(), frame.centerY());
        }
    }

    @Nullable
    private RectF getFrame() {
        if (target == null) {
            return null;
        }
        RectF clip = target.getRect();
        // Example: clip rect (0, 100, 200, 0), padding 20 and view scale 2 give grow 10 and a
        // frame of (-10, 110, 210, -10).
        float grow = padding / viewScale;
        // Min and max keep the frame y-up with left before right, even when the clip's rect is
        // flipped on either axis.
        return new RectF(Math.min(clip.left, clip.right) - grow, Math.max(clip.top, clip.bottom) + grow,
                Math.max(clip.left, clip.right) + grow, Math.min(clip.top, clip.bottom) - grow);
    }

    private PointF getIconCenter(IconPosition position, RectF frame) {
        switch (position) {
            case LT:
                return new PointF(frame.left, frame.top);
            case RT:
                return new PointF(frame.right, frame.top);
            case RB:
                return new PointF(frame.right, frame.bottom);
            case LB:
                return new PointF(frame.left, frame.bottom);
            default:
                // EDGE_RIGHT_BAR and any other non-corner position sit at the middle of the right
                // edge.
                return new PointF(frame.right, frame.centerY());
        }
    }

    private boolean hitIcon(IconPosition position, float[] point) {
        RectF frame = getFrame();
        if (frame == null) {
            return false;
        }
        for (Icon icon : icons) {
            // The first enabled icon at the position decides. A disabled icon is passed over, so a
            // later enabled one at the same position can still answer.
            if (icon.position == position && icon.enabled) {
                PointF center = getIconCenter(position, frame);
                // A 48-pixel icon at zoom 2 answers within 12 world units of its centre on each
                // axis.
                return Math.abs(point[0] - center.x) <= icon.width / 2 / viewScale
                        && Math.abs(point[1] - center.y) <= icon.height / 2 / viewScale;
            }
        }
        return false;
    }

    @Override
    public void onInit() {
        super.onInit();
        for (Icon icon : icons) {
            icon.rectangle.init(mProjectionRect);
            icon.initialized = true;
        }
    }

    /**
     * Draws the border around the attached clip, then its enabled icons, all turned with the clip.
     */
    @Override
    public void onDraw(int textureId, boolean flip, TextureFramebuffer frameBuffer) {
        RectF frame = getFrame();
        if (frame == null) {
            return;
        }
        // target is non-null here, because getFrame returned a frame.
        float rotation = target.mClipFactors.rotation;
        PointF pivot = target.getClipPivot();
        // The rect and rotation are set before applyRectMatrix, and the position attribute is
        // enabled only around drawBorder.
        setRect(frame, false);
        setRotation(rotation);
        applyRectMatrix();
        BaseFilter.setPositionVertexPtrArray(mPositionHandle, mVertexBuffer);
        drawBorder();
        GLES20.glDisableVertexAttribArray(mPositionHandle);

        // Icon centres are taken on the unrotated frame and then turned about the clip's pivot, so
        // each icon stays on its corner or edge. Its rect is then built around the turned centre
        // and given the same rotation.
        Matrix turn = new Matrix();
        turn.setRotate(rotation, pivot.x, pivot.y);
        for (Icon icon : icons) {
            if (!icon.enabled || (icon.position == IconPosition.EDGE_RIGHT_BAR && !rightBarVisible)) {
                continue;
            }
            // Icons added after onInit are initialised here, on their first draw.
            if (!icon.initialized) {
                icon.rectangle.init(mProjectionRect);
                icon.initialized = true;
            }
            PointF center = getIconCenter(icon.position, frame);
            float[] c = new float[]{center.x, center.y};
            turn.mapPoints(c);
            float halfWidth = icon.width / 2 / viewScale;
            float halfHeight = icon.height / 2 / viewScale;
            RectF rect = new RectF(c[0] - halfWidth, c[1] + halfHeight, c[0] + halfWidth, c[1] - halfHeight);
            // The rect and rotation are reapplied only when they differ from the icon's current
            // ones, so an icon that has not moved keeps its geometry.
            if (!rect.equals(icon.rectangle.getRect()) || icon.rectangle.mClipFactors.rotation != rotation) {
                icon.rectangle.setRectWithStretch(rect);
                icon.rectangle.setClipRotation(rotation);
            }
            // Drawn with this object's MVP matrix, so the icons share the border's view transform.
            icon.rectangle.draw(textureId, null, mMvpMatrix, flip, frameBuffer);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        for (Icon icon : icons) {
            // The flag is cleared so the icons are initialised again by the next onInit or draw.
            icon.rectangle.release();
            icon.initialized = false;
        }
    }
}
