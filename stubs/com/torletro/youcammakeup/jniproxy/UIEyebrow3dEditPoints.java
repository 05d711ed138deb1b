// Plain stand-in for the native engine's Java proxy: the native library is not available.
package com.torletro.youcammakeup.jniproxy;

public class UIEyebrow3dEditPoints {
    private final UIFacePoint point1 = new UIFacePoint();
    private final UIFacePoint point2 = new UIFacePoint();
    private final UIFacePoint point3 = new UIFacePoint();
    private final UIFacePoint point4 = new UIFacePoint();
    private final UIFacePoint point5 = new UIFacePoint();
    private final UIFacePoint point6 = new UIFacePoint();
    private final UIFacePoint headPoint = new UIFacePoint();
    private final UIFacePoint upperMiddlePoint = new UIFacePoint();
    private final UIFacePoint lowerMiddlePoint = new UIFacePoint();
    private final UIFacePoint tailPoint = new UIFacePoint();
    private final UIFacePoint upperPoint = new UIFacePoint();
    private final UIFacePoint lowerPoint = new UIFacePoint();

    public UIEyebrow3dEditPoints() {
    }

    public UIEyebrow3dEditPoints(UIEyebrow3dEditPoints other) {
        assign(other);
    }

    void assign(UIEyebrow3dEditPoints other) {
        point1.assign(other.point1);
        point2.assign(other.point2);
        point3.assign(other.point3);
        point4.assign(other.point4);
        point5.assign(other.point5);
        point6.assign(other.point6);
        headPoint.assign(other.headPoint);
        upperMiddlePoint.assign(other.upperMiddlePoint);
        lowerMiddlePoint.assign(other.lowerMiddlePoint);
        tailPoint.assign(other.tailPoint);
        upperPoint.assign(other.upperPoint);
        lowerPoint.assign(other.lowerPoint);
    }

    public UIFacePoint getPoint1() {
        return point1;
    }

    public void setPoint1(UIFacePoint value) {
        point1.assign(value);
    }

    public UIFacePoint getPoint2() {
        return point2;
    }

    public void setPoint2(UIFacePoint value) {
        point2.assign(value);
    }

    public UIFacePoint getPoint3() {
        return point3;
    }

    public void setPoint3(UIFacePoint value) {
        point3.assign(value);
    }

    public UIFacePoint getPoint4() {
        return point4;
    }

    public void setPoint4(UIFacePoint value) {
        point4.assign(value);
    }

    public UIFacePoint getPoint5() {
        return point5;
    }

    public void setPoint5(UIFacePoint value) {
        point5.assign(value);
    }

    public UIFacePoint getPoint6() {
        return point6;
    }

    public void setPoint6(UIFacePoint value) {
        point6.assign(value);
    }

    public UIFacePoint getHeadPoint() {
        return headPoint;
    }

    public void setHeadPoint(UIFacePoint value) {
        headPoint.assign(value);
    }

    public UIFacePoint getUpperMiddlePoint() {
        return upperMiddlePoint;
    }

    public void setUpperMiddlePoint(UIFacePoint value) {
        upperMiddlePoint.assign(value);
    }

    public UIFacePoint getLowerMiddlePoint() {
        return lowerMiddlePoint;
    }

    public void setLowerMiddlePoint(UIFacePoint value) {
        lowerMiddlePoint.assign(value);
    }

    public UIFacePoint getTailPoint() {
        return tailPoint;
    }

    public void setTailPoint(UIFacePoint value) {
        tailPoint.assign(value);
    }

    public UIFacePoint getUpperPoint() {
        return upperPoint;
    }

    public void setUpperPoint(UIFacePoint value) {
        upperPoint.assign(value);
    }

    public UIFacePoint getLowerPoint() {
        return lowerPoint;
    }

    public void setLowerPoint(UIFacePoint value) {
        lowerPoint.assign(value);
    }

    public static long nativePointerOf(UIEyebrow3dEditPoints obj) {
        return 0;
    }

    public boolean isEqual(UIEyebrow3dEditPoints other) {
        return other != null
                && point1.sameAs(other.point1)
                && point2.sameAs(other.point2)
                && point3.sameAs(other.point3)
                && point4.sameAs(other.point4)
                && point5.sameAs(other.point5)
                && point6.sameAs(other.point6)
                && headPoint.sameAs(other.headPoint)
                && upperMiddlePoint.sameAs(other.upperMiddlePoint)
                && lowerMiddlePoint.sameAs(other.lowerMiddlePoint)
                && tailPoint.sameAs(other.tailPoint)
                && upperPoint.sameAs(other.upperPoint)
                && lowerPoint.sameAs(other.lowerPoint);
    }
}
