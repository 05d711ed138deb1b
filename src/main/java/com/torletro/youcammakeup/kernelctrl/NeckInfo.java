/*
 * Holds neck and shoulder landmarks, head yaw, roll and pitch, and a confidence for one image,
 * with that source image's width and height. Instances are plain public-field holders; a few
 * getters sit beside the fields, and toString prints every field.
 */
package com.torletro.youcammakeup.kernelctrl;

import android.graphics.PointF;

public class NeckInfo {

    /**
     * A new instance starts with every point at (-1, -1), the angles and confidence at 0, and a
     * source size of 0x0.
     */
    public PointF neckLeft = new PointF(-1, -1);
    public PointF neckRight = new PointF(-1, -1);
    public PointF shoulderLeft = new PointF(-1, -1);
    public PointF shoulderRight = new PointF(-1, -1);
    public PointF clavicle = new PointF(-1, -1);
    public float yaw = 0f;
    public float roll = 0f;
    public float pitch = 0f;
    public float confidence = 0f;
    public int sourceWidth;
    public int sourceHeight;

    /**
     * A single shared instance built by the no-argument constructor.
     */
    public static final NeckInfo EMPTY = new NeckInfo();

    public NeckInfo() {

    }

    /**
     * The parameters take each shoulder before its neck point, unlike the field order, and the
     * PointF objects are stored as given, not copied.
     */
    public NeckInfo(PointF leftShoulderPoint, PointF leftNeckPoint, PointF rightShoulderPoint, PointF rightNeckPoint, PointF clavicle, float yaw, float roll, float pitch, float confidence, int sourceWidth, int sourceHeight) {
        this.neckLeft = leftNeckPoint;
        this.neckRight = rightNeckPoint;
        this.shoulderLeft = leftShoulderPoint;
        this.shoulderRight = rightShoulderPoint;
        this.clavicle = clavicle;
        this.yaw = yaw;
        this.roll = roll;
        this.pitch = pitch;
        this.confidence = confidence;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    public PointF getNeckLeft() {
        return neckLeft;
    }

    public PointF getNeckRight() {
        return neckRight;
    }

    public float getRoll() {
        return roll;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    @Override
    public String toString() {
        return "NeckInfo{" +
                "neckLeft=" + neckLeft +
                ", neckRight=" + neckRight +
                ", shoulderLeft=" + shoulderLeft +
                ", shoulderRight=" + shoulderRight +
                ", clavicle=" + clavicle +
                ", yaw=" + yaw +
                ", roll=" + roll +
                ", pitch=" + pitch +
                ", confidence=" + confidence +
                ", sourceWidth=" + sourceWidth +
                ", sourceHeight=" + sourceHeight +
                '}';
    }
}
