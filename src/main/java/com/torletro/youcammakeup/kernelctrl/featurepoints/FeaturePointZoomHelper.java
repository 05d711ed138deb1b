/*
 * Picks a zoom scale and centre for a facial feature in a pan-zoom image view and starts an
 * animated 300 ms pan-zoom there. computeFocusTarget chooses the area to frame: a stored
 * per-feature rect if there is one, else the current face rect, else a unit rect. It turns a width
 * that depends on the feature set into a scale capped at the view's max scale, and starts the zoom
 * with zoomToRect. It then reads the view matrix back as the returned FocusTarget.
 */
package com.torletro.youcammakeup.kernelctrl.featurepoints;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLImageView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.GLPanZoomView;
import com.torletro.youcammakeup.kernelctrl.panzoomviewer.PanZoomOptions;
import com.torletro.youcammakeup.unit.face.FaceDataUnit;
import com.pf.common.utility.CollectionUtils;

import face.data.FaceData;

import validation.Preconditions2;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for Feature Points zooming logic.
 */
public class FeaturePointZoomHelper {
    /**
     * Pans so that the rect's centre becomes the end point and zooms up to scale. The start point
     * is left unset, a min scale of -1 is passed, and clamping keeps the view within the image
     * bounds.
     */
    public static void zoomToRect(GLPanZoomView view, GLImageView.ImageInfo info, RectF rect, float scale) {
        final float centerX = rect.left + rect.width() / 2;
        final float centerY = rect.top + rect.height() / 2;
        view.startPanZoom(new PanZoomOptions.Builder()
                .setStartPoint(PanZoomOptions.UNSET_POINT)
                .setEndPoint(new PointF(centerX, centerY))
                .setMinScale(-1f)
                .setMaxScale(scale)
                .setClampToBounds(true)
                .setAnimated(true)
                .setDuration(300L).build(), null);
    }

    /**
     * Gives the scale at which rect spans width view pixels: a 120-wide rect with width 360 gives
     * 3. A zero-width rect with a positive width gives float Infinity, which the maxScale cap in
     * computeFocusTarget then replaces.
     */
    public static float computeScaleForWidth(RectF rect, float width) {
        return width / rect.width();
    }

    public static final class FocusTarget {
        public final PointF point;
        public final float scale;

        public FocusTarget(PointF point, float scale) {
            this.point = point;
            this.scale = scale;
        }
    }

    /**
     * Runs the same animated, clamped pan-zoom as zoomToRect, but to a point and scale that are
     * already known.
     */
    public static void zoomToFocus(GLPanZoomView pzView, FocusTarget target) {
        pzView.startPanZoom(new PanZoomOptions.Builder()
                .setStartPoint(PanZoomOptions.UNSET_POINT)
                .setEndPoint(target.point)
                .setMinScale(-1f)
                .setMaxScale(target.scale)
                .setClampToBounds(true)
                .setAnimated(true)
                .setDuration(300L).build(), null);
    }

    public static FocusTarget computeFocusTarget(GLPanZoomView pzView, FeaturePointsDef.FeatureSets sets, FeaturePointsDef.FeaturePoints feature) {
        // The view must already hold image info, because every later step reads sizes, face data
        // or the matrix from it.
        final GLImageView.ImageInfo info = Preconditions2.checkNotNull(pzView.getInfo());

        RectF rect = null;
        if (info.featureRects != null) {
            rect = info.featureRects.get(feature);
        }
        if (rect == null) {
            // This unit rect is kept only when there is no per-feature rect and no current face to
            // fall back on.
            rect = new RectF(0f, 0f, 1f, 1f);
            if (!CollectionUtils.isCollectionEmpty(info.getFaces()) && FaceDataUnit.getCurrentFaceIndex() >= 0) {
                List<FaceData> fd = new ArrayList<>();
                fd.add(info.getFaces().get(FaceDataUnit.getCurrentFaceIndex()));
                // The current face is wrapped in a one-element list because transformFaceData
                // takes a list. It is converted with the image width, height and orientation, and
                // element 0 is read back as that face.
                fd = VenusHelper.transformFaceData(info.width, info.height, fd, info.orientation);
                FaceData data = fd.get(0);
                rect = new RectF(data.getFaceRect().getLeft(), data.getFaceRect().getTop(), data.getFaceRect().getRight(), data.getFaceRect().getBottom());
                // Extend the face rect down to the chin when the chin lies outside it.
                if (!rect.contains(data.getAlignmentData().getChin().getCenter().getX(), data.getAlignmentData().getChin().getCenter().getY())) {
                    rect.bottom = data.getAlignmentData().getChin().getCenter().getY();
                }
            }
        }
        // Compute target scale.
        final float defaultWidth = pzView.getWidth() * 4 / 5f;
        final float eyeWidth = sets == FeaturePointsDef.FeatureSets.EYE_SET
                || sets == FeaturePointsDef.FeatureSets.EYEBROW_SET
                || sets == FeaturePointsDef.FeatureSets.EYE_FEATURE_SET ? pzView.getWidth() / 3f : defaultWidth;
        // For a 1080-wide view, the eye, eyebrow and eye-feature sets target 360 px, the mouth set
        // 540 px, and every other set 864 px (four fifths).
        final float targetWidth = sets == FeaturePointsDef.FeatureSets.MOUTH_SET ? pzView.getWidth() / 2f : eyeWidth;

        float targetScale = computeScaleForWidth(rect, targetWidth);
        GLImageView.ImageInfo finalInfo = info;
        // Caps the computed scale at the viewer's maximum, so a small rect or a zero-width rect
        // cannot ask for more zoom than the view allows.
        targetScale = Math.min(targetScale, finalInfo.viewInfo.maxScale);

        zoomToRect(pzView, finalInfo, rect, targetScale);

        // The result comes from the view matrix as read just after the pan-zoom is started: its X
        // scale, and the absolute X and Y translations as the point.
        final float[] values = new float[9];
        finalInfo.viewInfo.matrix.getValues(values);
        final float v00 = values[Matrix.MSCALE_X];
        final float v02 = Math.abs(values[Matrix.MTRANS_X]);
        final float v12 = Math.abs(values[Matrix.MTRANS_Y]);
        return new FocusTarget(new PointF(v02, v12), v00);
    }
}
