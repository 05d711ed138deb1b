// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIFaceAlignmentData {
    private final UIFaceChin chin = new UIFaceChin();
    private final UIFaceForehead forehead = new UIFaceForehead();
    private final UIFaceBrow leftBrow = new UIFaceBrow();
    private final UIFaceBrow rightBrow = new UIFaceBrow();
    private final UIFaceEar leftEar = new UIFaceEar();
    private final UIFaceEar rightEar = new UIFaceEar();
    private final UIFaceEye leftEye = new UIFaceEye();
    private final UIFaceEye rightEye = new UIFaceEye();
    private final UIFaceShape leftShape = new UIFaceShape();
    private final UIFaceShape rightShape = new UIFaceShape();
    private final UIFaceMouth mouth = new UIFaceMouth();
    private final UIFaceNose nose = new UIFaceNose();

    public UIFaceAlignmentData() {
    }

    public UIFaceAlignmentData(UIFaceAlignmentData other) {
        setChin(other.chin);
        setForehead(other.forehead);
        setLeftBrow(other.leftBrow);
        setRightBrow(other.rightBrow);
        setLeftEar(other.leftEar);
        setRightEar(other.rightEar);
        setLeftEye(other.leftEye);
        setRightEye(other.rightEye);
        setLeftShape(other.leftShape);
        setRightShape(other.rightShape);
        setMouth(other.mouth);
        setNose(other.nose);
    }

    public UIFaceChin getChin() {
        return chin;
    }

    /** Copies the points of value into the held part, as the native setter does. */
    public void setChin(UIFaceChin value) {
        chin.assign(value);
    }

    public UIFaceForehead getForehead() {
        return forehead;
    }

    public void setForehead(UIFaceForehead value) {
        forehead.assign(value);
    }

    public UIFaceBrow getLeftBrow() {
        return leftBrow;
    }

    public void setLeftBrow(UIFaceBrow value) {
        leftBrow.assign(value);
    }

    public UIFaceBrow getRightBrow() {
        return rightBrow;
    }

    public void setRightBrow(UIFaceBrow value) {
        rightBrow.assign(value);
    }

    public UIFaceEar getLeftEar() {
        return leftEar;
    }

    public void setLeftEar(UIFaceEar value) {
        leftEar.assign(value);
    }

    public UIFaceEar getRightEar() {
        return rightEar;
    }

    public void setRightEar(UIFaceEar value) {
        rightEar.assign(value);
    }

    public UIFaceEye getLeftEye() {
        return leftEye;
    }

    public void setLeftEye(UIFaceEye value) {
        leftEye.assign(value);
    }

    public UIFaceEye getRightEye() {
        return rightEye;
    }

    public void setRightEye(UIFaceEye value) {
        rightEye.assign(value);
    }

    public UIFaceShape getLeftShape() {
        return leftShape;
    }

    public void setLeftShape(UIFaceShape value) {
        leftShape.assign(value);
    }

    public UIFaceShape getRightShape() {
        return rightShape;
    }

    public void setRightShape(UIFaceShape value) {
        rightShape.assign(value);
    }

    public UIFaceMouth getMouth() {
        return mouth;
    }

    public void setMouth(UIFaceMouth value) {
        mouth.assign(value);
    }

    public UIFaceNose getNose() {
        return nose;
    }

    public void setNose(UIFaceNose value) {
        nose.assign(value);
    }

    public UIFaceShape getLeftFaceShape() {
        return leftShape;
    }

    public UIFaceShape getRightFaceShape() {
        return rightShape;
    }

    /** Whether other holds the same points: the stand-in compares no points, so only the same data is the same. */
    public boolean isSame(UIFaceAlignmentData other) {
        return other == this;
    }

    public static long nativePointerOf(UIFaceAlignmentData obj) {
        return 0;
    }
}
