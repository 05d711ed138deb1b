/*
 * Rectangle of interest in integer pixels with an optional rotation angle. It can be serialized
 * and copied. Only the four edges can be read or changed. The angle is kept by the copy
 * constructor and printed by toString, but toUIImageROI drops it.
 */
package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.jniproxy.UIImageROI;

import java.io.Serializable;

public class ROI implements Serializable {
    private static final long serialVersionUID = 1L;
    private int left;
    private int top;
    private int width;
    private int height;
    /**
     * Stays 0 unless the five-argument or copy constructor sets it.
     */
    private float angle = 0f;

    public ROI(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public ROI(int left, int top, int width, int height, float angle) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.angle = angle;
    }

    public ROI(ROI roi) {
        this.left = roi.left;
        this.top = roi.top;
        this.width = roi.width;
        this.height = roi.height;
        this.angle = roi.angle;
    }

    /**
     * Passes only position and size, so a rotated ROI is converted as if it were not rotated.
     */
    public UIImageROI toUIImageROI() {
        return new UIImageROI(left, top, width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "ROI: (left,top,width,height,angle)="
                + "(" + left + "," + top + "," + width + "," + height + "," + angle + ")";
    }
}
