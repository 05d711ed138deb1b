// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceMouth {
    private final UIFacePoint leftCorner = new UIFacePoint();
    private final UIFacePoint rightCorner = new UIFacePoint();
    private final UIFacePoint topLip1 = new UIFacePoint();
    private final UIFacePoint topLip2 = new UIFacePoint();
    private final UIFacePoint bottomLip1 = new UIFacePoint();
    private final UIFacePoint bottomLip2 = new UIFacePoint();
    private final UIFacePoint interpTopLeft = new UIFacePoint();
    private final UIFacePoint interpTopRight = new UIFacePoint();
    private final UIFacePoint interpBottomLeft = new UIFacePoint();
    private final UIFacePoint interpBottomRight = new UIFacePoint();
    private final UIFacePoint interpInnerLeft = new UIFacePoint();
    private final UIFacePoint interpInnerRight = new UIFacePoint();
    private final UIFacePoint interpUpperLeft = new UIFacePoint();
    private final UIFacePoint interpUpperRight = new UIFacePoint();
    private final UIFacePoint interpLowerLeft = new UIFacePoint();
    private final UIFacePoint interpLowerRight = new UIFacePoint();
    private final UIFacePoint innerLeftCorner = new UIFacePoint();
    private final UIFacePoint innerRightCorner = new UIFacePoint();
    private final UIFacePoint upperLipTopLeft = new UIFacePoint();
    private final UIFacePoint upperLipTopCenter = new UIFacePoint();
    private final UIFacePoint upperLipTopRight = new UIFacePoint();
    private final UIFacePoint upperLipBottomLeft = new UIFacePoint();
    private final UIFacePoint upperLipBottomCenter = new UIFacePoint();
    private final UIFacePoint upperLipBottomRight = new UIFacePoint();
    private final UIFacePoint lowerLipTopLeft = new UIFacePoint();
    private final UIFacePoint lowerLipTopCenter = new UIFacePoint();
    private final UIFacePoint lowerLipTopRight = new UIFacePoint();
    private final UIFacePoint lowerLipBottomLeft = new UIFacePoint();
    private final UIFacePoint lowerLipBottomCenter = new UIFacePoint();
    private final UIFacePoint lowerLipBottomRight = new UIFacePoint();

    public UIFaceMouth() {
    }

    void assign(UIFaceMouth other) {
        leftCorner.assign(other.leftCorner);
        rightCorner.assign(other.rightCorner);
        topLip1.assign(other.topLip1);
        topLip2.assign(other.topLip2);
        bottomLip1.assign(other.bottomLip1);
        bottomLip2.assign(other.bottomLip2);
        interpTopLeft.assign(other.interpTopLeft);
        interpTopRight.assign(other.interpTopRight);
        interpBottomLeft.assign(other.interpBottomLeft);
        interpBottomRight.assign(other.interpBottomRight);
        interpInnerLeft.assign(other.interpInnerLeft);
        interpInnerRight.assign(other.interpInnerRight);
        interpUpperLeft.assign(other.interpUpperLeft);
        interpUpperRight.assign(other.interpUpperRight);
        interpLowerLeft.assign(other.interpLowerLeft);
        interpLowerRight.assign(other.interpLowerRight);
        innerLeftCorner.assign(other.innerLeftCorner);
        innerRightCorner.assign(other.innerRightCorner);
        upperLipTopLeft.assign(other.upperLipTopLeft);
        upperLipTopCenter.assign(other.upperLipTopCenter);
        upperLipTopRight.assign(other.upperLipTopRight);
        upperLipBottomLeft.assign(other.upperLipBottomLeft);
        upperLipBottomCenter.assign(other.upperLipBottomCenter);
        upperLipBottomRight.assign(other.upperLipBottomRight);
        lowerLipTopLeft.assign(other.lowerLipTopLeft);
        lowerLipTopCenter.assign(other.lowerLipTopCenter);
        lowerLipTopRight.assign(other.lowerLipTopRight);
        lowerLipBottomLeft.assign(other.lowerLipBottomLeft);
        lowerLipBottomCenter.assign(other.lowerLipBottomCenter);
        lowerLipBottomRight.assign(other.lowerLipBottomRight);
    }

    public UIFacePoint getLeftCorner() {
        return leftCorner;
    }

    public void setLeftCorner(UIFacePoint value) {
        leftCorner.assign(value);
    }

    public UIFacePoint getRightCorner() {
        return rightCorner;
    }

    public void setRightCorner(UIFacePoint value) {
        rightCorner.assign(value);
    }

    public UIFacePoint getTopLip1() {
        return topLip1;
    }

    public void setTopLip1(UIFacePoint value) {
        topLip1.assign(value);
    }

    public UIFacePoint getTopLip2() {
        return topLip2;
    }

    public void setTopLip2(UIFacePoint value) {
        topLip2.assign(value);
    }

    public UIFacePoint getBottomLip1() {
        return bottomLip1;
    }

    public void setBottomLip1(UIFacePoint value) {
        bottomLip1.assign(value);
    }

    public UIFacePoint getBottomLip2() {
        return bottomLip2;
    }

    public void setBottomLip2(UIFacePoint value) {
        bottomLip2.assign(value);
    }

    public UIFacePoint getInterpTopLeft() {
        return interpTopLeft;
    }

    public void setInterpTopLeft(UIFacePoint value) {
        interpTopLeft.assign(value);
    }

    public UIFacePoint getInterpTopRight() {
        return interpTopRight;
    }

    public void setInterpTopRight(UIFacePoint value) {
        interpTopRight.assign(value);
    }

    public UIFacePoint getInterpBottomLeft() {
        return interpBottomLeft;
    }

    public void setInterpBottomLeft(UIFacePoint value) {
        interpBottomLeft.assign(value);
    }

    public UIFacePoint getInterpBottomRight() {
        return interpBottomRight;
    }

    public void setInterpBottomRight(UIFacePoint value) {
        interpBottomRight.assign(value);
    }

    public UIFacePoint getInterpInnerLeft() {
        return interpInnerLeft;
    }

    public void setInterpInnerLeft(UIFacePoint value) {
        interpInnerLeft.assign(value);
    }

    public UIFacePoint getInterpInnerRight() {
        return interpInnerRight;
    }

    public void setInterpInnerRight(UIFacePoint value) {
        interpInnerRight.assign(value);
    }

    public UIFacePoint getInterpUpperLeft() {
        return interpUpperLeft;
    }

    public void setInterpUpperLeft(UIFacePoint value) {
        interpUpperLeft.assign(value);
    }

    public UIFacePoint getInterpUpperRight() {
        return interpUpperRight;
    }

    public void setInterpUpperRight(UIFacePoint value) {
        interpUpperRight.assign(value);
    }

    public UIFacePoint getInterpLowerLeft() {
        return interpLowerLeft;
    }

    public void setInterpLowerLeft(UIFacePoint value) {
        interpLowerLeft.assign(value);
    }

    public UIFacePoint getInterpLowerRight() {
        return interpLowerRight;
    }

    public void setInterpLowerRight(UIFacePoint value) {
        interpLowerRight.assign(value);
    }

    public UIFacePoint getInnerLeftCorner() {
        return innerLeftCorner;
    }

    public void setInnerLeftCorner(UIFacePoint value) {
        innerLeftCorner.assign(value);
    }

    public UIFacePoint getInnerRightCorner() {
        return innerRightCorner;
    }

    public void setInnerRightCorner(UIFacePoint value) {
        innerRightCorner.assign(value);
    }

    public UIFacePoint getUpperLipTopLeft() {
        return upperLipTopLeft;
    }

    public void setUpperLipTopLeft(UIFacePoint value) {
        upperLipTopLeft.assign(value);
    }

    public UIFacePoint getUpperLipTopCenter() {
        return upperLipTopCenter;
    }

    public void setUpperLipTopCenter(UIFacePoint value) {
        upperLipTopCenter.assign(value);
    }

    public UIFacePoint getUpperLipTopRight() {
        return upperLipTopRight;
    }

    public void setUpperLipTopRight(UIFacePoint value) {
        upperLipTopRight.assign(value);
    }

    public UIFacePoint getUpperLipBottomLeft() {
        return upperLipBottomLeft;
    }

    public void setUpperLipBottomLeft(UIFacePoint value) {
        upperLipBottomLeft.assign(value);
    }

    public UIFacePoint getUpperLipBottomCenter() {
        return upperLipBottomCenter;
    }

    public void setUpperLipBottomCenter(UIFacePoint value) {
        upperLipBottomCenter.assign(value);
    }

    public UIFacePoint getUpperLipBottomRight() {
        return upperLipBottomRight;
    }

    public void setUpperLipBottomRight(UIFacePoint value) {
        upperLipBottomRight.assign(value);
    }

    public UIFacePoint getLowerLipTopLeft() {
        return lowerLipTopLeft;
    }

    public void setLowerLipTopLeft(UIFacePoint value) {
        lowerLipTopLeft.assign(value);
    }

    public UIFacePoint getLowerLipTopCenter() {
        return lowerLipTopCenter;
    }

    public void setLowerLipTopCenter(UIFacePoint value) {
        lowerLipTopCenter.assign(value);
    }

    public UIFacePoint getLowerLipTopRight() {
        return lowerLipTopRight;
    }

    public void setLowerLipTopRight(UIFacePoint value) {
        lowerLipTopRight.assign(value);
    }

    public UIFacePoint getLowerLipBottomLeft() {
        return lowerLipBottomLeft;
    }

    public void setLowerLipBottomLeft(UIFacePoint value) {
        lowerLipBottomLeft.assign(value);
    }

    public UIFacePoint getLowerLipBottomCenter() {
        return lowerLipBottomCenter;
    }

    public void setLowerLipBottomCenter(UIFacePoint value) {
        lowerLipBottomCenter.assign(value);
    }

    public UIFacePoint getLowerLipBottomRight() {
        return lowerLipBottomRight;
    }

    public void setLowerLipBottomRight(UIFacePoint value) {
        lowerLipBottomRight.assign(value);
    }
}
