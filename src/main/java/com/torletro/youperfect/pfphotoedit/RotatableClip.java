package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

/**
 * A clip turned by a base angle (a text bubble's tail, set from its template) that the user turns
 * further; the relative rotation is the turn on top of the base.
 */
public class RotatableClip extends PhotoClip {

    private float baseRotation;

    public RotatableClip(Context context, RectF rect) {
        super(context, rect);
    }

    /**
     * Sets the base angle; the clip stands at it with no relative turn.
     */
    public void setRotationAngle(float angle) {
        baseRotation = angle;
        setClipRotation(angle);
    }

    public float getBaseRotation() {
        return baseRotation;
    }

    public void setRelativeRotation(float angle) {
        setClipRotation(baseRotation + angle);
    }
}
