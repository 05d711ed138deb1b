// Plain stand-in for the fx library's auto body shaper: its body models run in native code that is not available.
package com.torletro.clgpuimage.fxlib;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.torletro.clgpuimage.BaseGpuFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what the body tuner sets (intensities, flags, source image, face landmarks, boxes) and draws
 * the image unchanged. With no model, initModels finds no body: every part reads as failed, no
 * bounding box is found and the landmark points stay at (0, 0).
 */
public class AutoWaistShaperFilter extends BaseGpuFilter {

    /** Where the two model files are read from. */
    public static class PathConfig {
        public String pathA;
        public String pathB;

        public PathConfig setPathA(String path) {
            pathA = path;
            return this;
        }

        public PathConfig setPathB(String path) {
            pathB = path;
            return this;
        }
    }

    public final PathConfig pathConfig;

    public float neckIntensity;
    public float shoulderIntensity;
    public float shoulderLiftIntensity;
    public float waistFilterIntensity;
    public float waistLineIntensity;
    public float bodyWidthIntensity;
    public float armRaiseIntensity;
    public float armBendIntensity;
    public float armLeftIntensity;
    public float armRightIntensity;
    public float bellyIntensity;
    public float breastIntensity;
    public float hipIntensity;
    public float leanIntensity;
    public float legIntensity;

    public boolean isBodyEnabled = true;
    public boolean filterEnabled;
    public int layerIndex = -1;
    public Bitmap sourceImage;
    public PFFXEffect.FaceLandmarks metadata;
    public List<RectF> boundingBoxes = new ArrayList<>();
    public RectF boundingBox = new RectF();

    public float bodyAngle;
    public float armAngle;
    public float hipAngle;
    public PointF waistRadiusPoint = new PointF();
    public boolean isBreastLiftEnabled;
    public boolean isBreastEnabled;
    public boolean isHipEnabled;

    public boolean isArmFailed = true;
    public boolean isBellyFailed = true;
    public boolean isBreastFailed = true;
    public boolean isLegFailed = true;
    public boolean isWaistFailed = true;
    public boolean isNeckFailed = true;
    public boolean isShoulderFailed = true;
    public boolean isBodyFailed = true;

    public AutoWaistShaperFilter(PathConfig pathConfig) {
        this.pathConfig = pathConfig;
    }

    /** Loading the models finds nothing here: no body is detected, so no bounding box is kept. */
    public void initModels() {
        boundingBoxes = new ArrayList<>();
    }

    public PointF bwCenter() {
        return new PointF();
    }

    public PointF waCenter() {
        return new PointF();
    }

    public PointF armLeftShoulder() {
        return new PointF();
    }

    public PointF armLeftElbow() {
        return new PointF();
    }

    public PointF armLeftWrist() {
        return new PointF();
    }

    public PointF armRightShoulder() {
        return new PointF();
    }

    public PointF armRightElbow() {
        return new PointF();
    }

    public PointF armRightWrist() {
        return new PointF();
    }

    public PointF bellyLeft() {
        return new PointF();
    }

    public PointF bellyTop() {
        return new PointF();
    }

    public PointF bellyRight() {
        return new PointF();
    }

    public PointF bellyBottom() {
        return new PointF();
    }

    public PointF bsLeftBreastTop() {
        return new PointF();
    }

    public PointF bsLeftBreastRight() {
        return new PointF();
    }

    public PointF bsLeftBreastBottom() {
        return new PointF();
    }

    public PointF bsRightBreastTop() {
        return new PointF();
    }

    public PointF bsRightBreastLeft() {
        return new PointF();
    }

    public PointF bsRightBreastBottom() {
        return new PointF();
    }

    public PointF hipLeftHip() {
        return new PointF();
    }

    public PointF hipRightHip() {
        return new PointF();
    }

    public PointF legLeftHip() {
        return new PointF();
    }

    public PointF legLeftKnee() {
        return new PointF();
    }

    public PointF legLeftAnkle() {
        return new PointF();
    }

    public PointF legRightHip() {
        return new PointF();
    }

    public PointF legRightKnee() {
        return new PointF();
    }

    public PointF legRightAnkle() {
        return new PointF();
    }

    public PointF nkLeftShoulder() {
        return new PointF();
    }

    public PointF nkRightShoulder() {
        return new PointF();
    }

    public PointF nkLeftNeck() {
        return new PointF();
    }

    public PointF nkRightNeck() {
        return new PointF();
    }

    public PointF sdLeftShoulder() {
        return new PointF();
    }

    public PointF sdRightShoulder() {
        return new PointF();
    }

    public PointF sdLeftElbow() {
        return new PointF();
    }

    public PointF sdRightElbow() {
        return new PointF();
    }
}
