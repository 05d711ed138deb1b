/*
 * Rescales face-landmark coordinates for images of different sizes, multiplying every x by scaleX
 * and every y by scaleY. scaleAlignmentDataBy walks twelve facial parts through the per-part
 * helpers and sets each result back. scaleAlignmentDataByRect and scaleAlignmentDataToBuffer only
 * work out the two factors as target size over source size, and copyAndScaleAlignmentData runs the
 * latter on a copy. The per-part helpers change the points of the part passed in, except scaleEar,
 * which fills a new ear. scaleRect and scaleRectToBuffer return new rectangles with their edges
 * truncated to int.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData;
import com.torletro.youcammakeup.jniproxy.UIFaceBrow;
import com.torletro.youcammakeup.jniproxy.UIFaceChin;
import com.torletro.youcammakeup.jniproxy.UIFaceEar;
import com.torletro.youcammakeup.jniproxy.UIFaceEye;
import com.torletro.youcammakeup.jniproxy.UIFaceForehead;
import com.torletro.youcammakeup.jniproxy.UIFaceMouth;
import com.torletro.youcammakeup.jniproxy.UIFaceNose;
import com.torletro.youcammakeup.jniproxy.UIFaceRect;
import com.torletro.youcammakeup.jniproxy.UIFaceShape;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;

public class FaceDataScaler {
    /**
     * Mutates the single chin point in place and returns the same object, so the caller's chin
     * changes too.
     */
    public static UIFaceChin scaleChin(UIFaceChin source, float scaleX, float scaleY) {
        source.getPoint().setX(source.getPoint().getX() * scaleX);
        source.getPoint().setY(source.getPoint().getY() * scaleY);
        return source;
    }

    public static UIFaceEar scaleEar(UIFaceEar source, float scaleX, float scaleY) {
        // Unlike the other helpers, this leaves source untouched and returns a fresh ear, so its
        // result counts only if the caller stores it, as scaleAlignmentDataBy does through
        // setLeftEar and setRightEar. Only top and bottom are carried over from source.
        UIFaceEar scaledEar = new UIFaceEar();
        scaledEar.getTop().setX(source.getTop().getX() * scaleX);
        scaledEar.getTop().setY(source.getTop().getY() * scaleY);
        scaledEar.getBottom().setX(source.getBottom().getX() * scaleX);
        scaledEar.getBottom().setY(source.getBottom().getY() * scaleY);
        return scaledEar;
    }

    public static UIFaceEye scaleEye(UIFaceEye source, float scaleX, float scaleY) {
        // All five eye points are scaled in place with separate factors: with scaleX 0.5 and
        // scaleY 2, a center at (100, 40) becomes (50, 80).
        source.getCenter().setX(source.getCenter().getX() * scaleX);
        source.getCenter().setY(source.getCenter().getY() * scaleY);
        source.getLeft().setX(source.getLeft().getX() * scaleX);
        source.getLeft().setY(source.getLeft().getY() * scaleY);
        source.getTop().setX(source.getTop().getX() * scaleX);
        source.getTop().setY(source.getTop().getY() * scaleY);
        source.getRight().setX(source.getRight().getX() * scaleX);
        source.getRight().setY(source.getRight().getY() * scaleY);
        source.getBottom().setX(source.getBottom().getX() * scaleX);
        source.getBottom().setY(source.getBottom().getY() * scaleY);
        return source;
    }

    public static UIFaceBrow scaleBrow(UIFaceBrow source, float scaleX, float scaleY) {
        // Same in-place pattern as scaleEye, over the brow's four points.
        source.getLeft().setX(source.getLeft().getX() * scaleX);
        source.getLeft().setY(source.getLeft().getY() * scaleY);
        source.getRight().setX(source.getRight().getX() * scaleX);
        source.getRight().setY(source.getRight().getY() * scaleY);
        source.getTop().setX(source.getTop().getX() * scaleX);
        source.getTop().setY(source.getTop().getY() * scaleY);
        source.getCenter().setX(source.getCenter().getX() * scaleX);
        source.getCenter().setY(source.getCenter().getY() * scaleY);
        return source;
    }

    public static UIFaceForehead scaleForehead(UIFaceForehead source, float scaleX, float scaleY) {
        // The forehead has three points here, each scaled in place.
        source.getCenter().setX(source.getCenter().getX() * scaleX);
        source.getCenter().setY(source.getCenter().getY() * scaleY);
        source.getLeft().setX(source.getLeft().getX() * scaleX);
        source.getLeft().setY(source.getLeft().getY() * scaleY);
        source.getRight().setX(source.getRight().getX() * scaleX);
        source.getRight().setY(source.getRight().getY() * scaleY);
        return source;
    }

    public static UIFaceMouth scaleMouth(UIFaceMouth source, float scaleX, float scaleY) {
        // All sixteen lip points are scaled in place. Each point is independent, so their order
        // does not matter, but a point left out would stay in source coordinates while the rest
        // move.
        source.getUpperLipBottomRight().setX(source.getUpperLipBottomRight().getX() * scaleX);
        source.getUpperLipBottomRight().setY(source.getUpperLipBottomRight().getY() * scaleY);
        source.getUpperLipTopCenter().setX(source.getUpperLipTopCenter().getX() * scaleX);
        source.getUpperLipTopCenter().setY(source.getUpperLipTopCenter().getY() * scaleY);
        source.getUpperLipTopLeft().setX(source.getUpperLipTopLeft().getX() * scaleX);
        source.getUpperLipTopLeft().setY(source.getUpperLipTopLeft().getY() * scaleY);
        source.getLowerLipTopRight().setX(source.getLowerLipTopRight().getX() * scaleX);
        source.getLowerLipTopRight().setY(source.getLowerLipTopRight().getY() * scaleY);
        source.getRightCorner().setX(source.getRightCorner().getX() * scaleX);
        source.getRightCorner().setY(source.getRightCorner().getY() * scaleY);
        source.getLeftCorner().setX(source.getLeftCorner().getX() * scaleX);
        source.getLeftCorner().setY(source.getLeftCorner().getY() * scaleY);
        source.getLowerLipBottomCenter().setX(source.getLowerLipBottomCenter().getX() * scaleX);
        source.getLowerLipBottomCenter().setY(source.getLowerLipBottomCenter().getY() * scaleY);
        source.getUpperLipTopRight().setX(source.getUpperLipTopRight().getX() * scaleX);
        source.getUpperLipTopRight().setY(source.getUpperLipTopRight().getY() * scaleY);
        source.getInnerLeftCorner().setX(source.getInnerLeftCorner().getX() * scaleX);
        source.getInnerLeftCorner().setY(source.getInnerLeftCorner().getY() * scaleY);
        source.getInnerRightCorner().setX(source.getInnerRightCorner().getX() * scaleX);
        source.getInnerRightCorner().setY(source.getInnerRightCorner().getY() * scaleY);
        source.getLowerLipTopLeft().setX(source.getLowerLipTopLeft().getX() * scaleX);
        source.getLowerLipTopLeft().setY(source.getLowerLipTopLeft().getY() * scaleY);
        source.getLowerLipTopCenter().setX(source.getLowerLipTopCenter().getX() * scaleX);
        source.getLowerLipTopCenter().setY(source.getLowerLipTopCenter().getY() * scaleY);
        source.getUpperLipBottomLeft().setX(source.getUpperLipBottomLeft().getX() * scaleX);
        source.getUpperLipBottomLeft().setY(source.getUpperLipBottomLeft().getY() * scaleY);
        source.getUpperLipBottomCenter().setX(source.getUpperLipBottomCenter().getX() * scaleX);
        source.getUpperLipBottomCenter().setY(source.getUpperLipBottomCenter().getY() * scaleY);
        source.getLowerLipBottomRight().setX(source.getLowerLipBottomRight().getX() * scaleX);
        source.getLowerLipBottomRight().setY(source.getLowerLipBottomRight().getY() * scaleY);
        source.getLowerLipBottomLeft().setX(source.getLowerLipBottomLeft().getX() * scaleX);
        source.getLowerLipBottomLeft().setY(source.getLowerLipBottomLeft().getY() * scaleY);
        return source;
    }

    public static UIFaceNose scaleNose(UIFaceNose source, float scaleX, float scaleY) {
        // Five nose points, scaled in place the same way as the eye.
        source.getTop().setX(source.getTop().getX() * scaleX);
        source.getTop().setY(source.getTop().getY() * scaleY);
        source.getBottom().setX(source.getBottom().getX() * scaleX);
        source.getBottom().setY(source.getBottom().getY() * scaleY);
        source.getLeft().setX(source.getLeft().getX() * scaleX);
        source.getLeft().setY(source.getLeft().getY() * scaleY);
        source.getRight().setX(source.getRight().getX() * scaleX);
        source.getRight().setY(source.getRight().getY() * scaleY);
        source.getCenter().setX(source.getCenter().getX() * scaleX);
        source.getCenter().setY(source.getCenter().getY() * scaleY);
        return source;
    }

    public static UIFaceShape scaleShape(UIFaceShape source, float scaleX, float scaleY) {
        // Only the top and bottom points of a face shape are scaled.
        source.getBottom().setX(source.getBottom().getX() * scaleX);
        source.getBottom().setY(source.getBottom().getY() * scaleY);
        source.getTop().setX(source.getTop().getX() * scaleX);
        source.getTop().setY(source.getTop().getY() * scaleY);
        return source;
    }

    // Returns a copy of the alignment data scaled from the source image size to the destination image size
    public static UIFaceAlignmentData copyAndScaleAlignmentData(UIFaceAlignmentData source, ImageBufferWrapper sourceImage, ImageBufferWrapper destImage) {
        UIFaceAlignmentData destData = new UIFaceAlignmentData(source);
        // The scaling works on destData, the copy, and never on the source reference directly.
        scaleAlignmentDataToBuffer(destData, sourceImage, destImage);
        return destData;
    }

    public static UIFaceRect scaleRect(UIFaceRect source, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        // The factors are target over source, computed in float. Example: 1000x800 to 500x400
        // gives 0.5 both ways, so a left edge of 301 becomes 150.5 and is truncated to 150. A
        // source size of 0 does not throw; it gives an infinite or NaN factor, which the int casts
        // turn into extreme values or 0.
        float scaleX = (float) targetWidth / sourceWidth;
        float scaleY = (float) targetHeight / sourceHeight;
        // Returns a new rectangle and leaves source unchanged.
        UIFaceRect scaledFaceRect = new UIFaceRect();
        scaledFaceRect.setLeft((int) (source.getLeft() * scaleX));
        scaledFaceRect.setTop((int) (source.getTop() * scaleY));
        scaledFaceRect.setRight((int) (source.getRight() * scaleX));
        scaledFaceRect.setBottom((int) (source.getBottom() * scaleY));
        return scaledFaceRect;
    }

    public static UIFaceRect scaleRectToBuffer(UIFaceRect source, ImageBufferWrapper sourceImage, ImageBufferWrapper destImage) {
        // Same math as scaleRect, with the sizes read from the two buffers. The long sizes are
        // divided as float, so a 4000-wide source into a 1000-wide buffer gives a scaleX of 0.25.
        long sourceWidth = sourceImage.getWidth();
        long sourceHeight = sourceImage.getHeight();
        long destWidth = destImage.getWidth();
        long destHeight = destImage.getHeight();

        float scaleX = (float) destWidth / sourceWidth;
        float scaleY = (float) destHeight / sourceHeight;

        UIFaceRect scaledFaceRect = new UIFaceRect();
        scaledFaceRect.setLeft((int) (source.getLeft() * scaleX));
        scaledFaceRect.setTop((int) (source.getTop() * scaleY));
        scaledFaceRect.setRight((int) (source.getRight() * scaleX));
        scaledFaceRect.setBottom((int) (source.getBottom() * scaleY));
        return scaledFaceRect;
    }

    public static void scaleAlignmentDataBy(UIFaceAlignmentData source, float scaleX, float scaleY){
        // Each helper's result is stored back through its setter. For scaleEar this is the only
        // way the scaled ear reaches the data. For the in-place helpers, the data ends up holding
        // the scaled object whatever the getter returned.
        source.setLeftEye(scaleEye(source.getLeftEye(), scaleX, scaleY));
        source.setRightEye(scaleEye(source.getRightEye(), scaleX, scaleY));
        source.setNose(scaleNose(source.getNose(), scaleX, scaleY));
        source.setMouth(scaleMouth(source.getMouth(), scaleX, scaleY));
        source.setLeftShape(scaleShape(source.getLeftShape(), scaleX, scaleY));
        source.setRightShape(scaleShape(source.getRightShape(), scaleX, scaleY));
        source.setChin(scaleChin(source.getChin(), scaleX, scaleY));
        source.setLeftEar(scaleEar(source.getLeftEar(), scaleX, scaleY));
        source.setRightEar(scaleEar(source.getRightEar(), scaleX, scaleY));
        source.setLeftBrow(scaleBrow(source.getLeftBrow(), scaleX, scaleY));
        source.setRightBrow(scaleBrow(source.getRightBrow(), scaleX, scaleY));
        source.setForehead(scaleForehead(source.getForehead(), scaleX, scaleY));
    }

    public static void scaleAlignmentDataByRect(UIFaceAlignmentData source, int sourceWidth, int sourceHeight, int targetWidth, int targetHeight) {
        // The cast to float before dividing matters: in int arithmetic 500 / 1000 would be 0 and
        // move every point to the origin.
        scaleAlignmentDataBy(source, (float)targetWidth / sourceWidth, (float)targetHeight / sourceHeight);
    }

    public static void scaleAlignmentDataToBuffer(UIFaceAlignmentData destData, ImageBufferWrapper sourceImage, ImageBufferWrapper destImage) {
        // A 2000x1500 source and a 1000x750 destination give factors of 0.5 and 0.5, halving every
        // landmark in destData.
        long sourceWidth = sourceImage.getWidth();
        long sourceHeight = sourceImage.getHeight();
        long destWidth = destImage.getWidth();
        long destHeight = destImage.getHeight();

        float scaleX = (float) destWidth / sourceWidth;
        float scaleY = (float) destHeight / sourceHeight;

        // destData is modified in place; nothing is returned.
        scaleAlignmentDataBy(destData, scaleX, scaleY);
    }
}
