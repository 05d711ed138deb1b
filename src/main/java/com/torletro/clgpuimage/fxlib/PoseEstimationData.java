/*
 * Plain mutable holder of pose placement floats, including origin, resized position, box sizes and
 * angle, with both flags stored as floats defaulting to zero.
 */
package com.torletro.clgpuimage.fxlib;

public class PoseEstimationData {
    public float originX = .0f;
    public float originY = .0f;
    public float resizedX;
    public float resizedY;
    public float bboxWidth = .0f;
    public float bboxHeight = .0f;
    public float resizedBboxWidth;
    public float resizedBboxHeight;
    public float angle = .0f;
    public float isMultiPerson = .0f;
    public float isFailed = .0f;
}
