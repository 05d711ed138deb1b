package com.torletro.youperfect.widgetpool.bodyTuner.record.struct;

/**
 * Which arm an arm-tuning setter writes: the left one, the right one, or both.
 */
public enum BodyTunerArmAdjustSide {
    LEFT, RIGHT, OVERALL
}
