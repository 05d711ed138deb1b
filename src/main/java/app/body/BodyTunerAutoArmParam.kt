/*
 * Holds the automatic arm-slimming strengths for four segments (left and right upper arm, left and
 * right forearm), plus one overall intensity and the side that each segment pair currently edits.
 * Setters write to the segment or segments picked by the current side, and getters read back the
 * value that matches that side. Changing a side through an update method keeps both values of a
 * pair equal when it switches to OVERALL, while the assign methods only store the side. The
 * has-checks look only at the four per-segment values, never at intensity.
 */
package app.body

import com.torletro.youperfect.widgetpool.bodyTuner.record.struct.BodyTunerArmAdjustSide

data class BodyTunerAutoArmParam(
    var intensity: Float = 0f,
    var upperLeftIntensity: Float = 0f,
    var upperRightIntensity: Float = 0f,
    var foreLeftIntensity: Float = 0f,
    var foreRightIntensity: Float = 0f,
    var upperArmSide: BodyTunerArmAdjustSide = BodyTunerArmAdjustSide.OVERALL,
    var forearmSide: BodyTunerArmAdjustSide = BodyTunerArmAdjustSide.OVERALL,
) {

    /**
     * A non-zero intensity is copied to all four segments only when every per-segment value is
     * zero. For example, intensity 0.5 with all zeros gives 0.5 each, but any non-zero segment
     * value leaves everything as it was passed.
     */
    init {
        if (intensity != 0f
            && (upperLeftIntensity == 0f && upperRightIntensity == 0f &&
                    foreLeftIntensity == 0f && foreRightIntensity == 0f)) {
            upperLeftIntensity = intensity
            upperRightIntensity = intensity
            foreLeftIntensity = intensity
            foreRightIntensity = intensity
        }
    }

    /**
     * Does nothing if the side is unchanged. When moving to OVERALL, the value of the side being
     * left is copied onto both forearms: RIGHT with foreRight 0.7 and foreLeft 0.2 gives 0.7 on
     * both. Leaving OVERALL keeps both values as they are.
     */
    fun updateForearmSide(newSide: BodyTunerArmAdjustSide) {
        if (forearmSide == newSide) {
            return
        }

        if (newSide == BodyTunerArmAdjustSide.OVERALL) {
            foreLeftIntensity = getForearmEffectIntensity()
            foreRightIntensity = foreLeftIntensity
        }
        forearmSide = newSide
    }

    /**
     * Follows the same rule as updateForearmSide, for the upper-arm pair.
     */
    fun updateUpperArmSide(newSide: BodyTunerArmAdjustSide) {
        if (upperArmSide == newSide) {
            return
        }

        if (newSide == BodyTunerArmAdjustSide.OVERALL) {
            upperLeftIntensity = getUpperEffectIntensity()
            upperRightIntensity = upperLeftIntensity
        }
        upperArmSide = newSide
    }

    /**
     * Zeroes every intensity but leaves both side selections unchanged.
     */
    fun reset() {
        intensity = 0f
        upperLeftIntensity = 0f
        upperRightIntensity = 0f
        foreLeftIntensity = 0f
        foreRightIntensity = 0f
    }

    /**
     * Stores the side without the value copying that updateForearmSide does.
     */
    fun assignForearmSide(newSide: BodyTunerArmAdjustSide) {
        forearmSide = newSide
    }

    fun assignUpperArmSide(newSide: BodyTunerArmAdjustSide) {
        upperArmSide = newSide
    }

    fun setAllIntensities(value: Float) {
        intensity = value
        upperLeftIntensity = value
        upperRightIntensity = value
        foreLeftIntensity = value
        foreRightIntensity = value
    }

    /**
     * Targets the effective side, so when the upper-arm and forearm sides differ, all five values
     * are overwritten.
     */
    fun updateIntensity(value: Float) {
        intensity = value

        when (getEffectiveUpperArmSide()) {
            BodyTunerArmAdjustSide.LEFT -> {
                upperLeftIntensity = value
                foreLeftIntensity = value
            }
            BodyTunerArmAdjustSide.RIGHT -> {
                upperRightIntensity = value
                foreRightIntensity = value
            }
            BodyTunerArmAdjustSide.OVERALL -> {
                setAllIntensities(value)
            }
        }
    }

    fun setForearmIntensity(value: Float) {
        when (forearmSide) {
            BodyTunerArmAdjustSide.LEFT -> foreLeftIntensity = value
            BodyTunerArmAdjustSide.RIGHT -> foreRightIntensity = value
            BodyTunerArmAdjustSide.OVERALL -> {
                foreLeftIntensity = value
                foreRightIntensity = value
            }
        }
    }

    fun setUpperIntensity(value: Float) {
        when (upperArmSide) {
            BodyTunerArmAdjustSide.LEFT -> upperLeftIntensity = value
            BodyTunerArmAdjustSide.RIGHT -> upperRightIntensity = value
            BodyTunerArmAdjustSide.OVERALL -> {
                upperLeftIntensity = value
                upperRightIntensity = value
            }
        }
    }

    fun setBothSides(newSide: BodyTunerArmAdjustSide) {
        updateUpperArmSide(newSide)
        updateForearmSide(newSide)
    }

    /**
     * The two pairs count as one side only when both select it, so any difference between them
     * yields OVERALL.
     */
    fun getEffectiveUpperArmSide() = if (upperArmSide == forearmSide) upperArmSide else
        BodyTunerArmAdjustSide.OVERALL

    fun getUpperArmIntensity() = when (getEffectiveUpperArmSide()) {
        BodyTunerArmAdjustSide.LEFT -> upperLeftIntensity
        BodyTunerArmAdjustSide.RIGHT -> upperRightIntensity
        // In OVERALL this returns the shared intensity, not a per-segment value.
        BodyTunerArmAdjustSide.OVERALL -> intensity
    }

    fun getForearmEffectIntensity() = when (forearmSide) {
        BodyTunerArmAdjustSide.LEFT -> foreLeftIntensity
        BodyTunerArmAdjustSide.RIGHT -> foreRightIntensity
        // Under OVERALL the left forearm value is read as the value for both forearms.
        BodyTunerArmAdjustSide.OVERALL -> foreLeftIntensity
    }

    fun getUpperEffectIntensity() = when (upperArmSide) {
        BodyTunerArmAdjustSide.LEFT -> upperLeftIntensity
        BodyTunerArmAdjustSide.RIGHT -> upperRightIntensity
        BodyTunerArmAdjustSide.OVERALL -> upperLeftIntensity
    }

    /**
     * Considers only the forearm pair; intensity itself is ignored.
     */
    fun hasForearmIntensity() = !(foreLeftIntensity == 0f && foreRightIntensity == 0f)

    fun hasAnyIntensity() = !(upperLeftIntensity == 0f && upperRightIntensity == 0f &&
            foreLeftIntensity == 0f && foreRightIntensity == 0f)

    fun hasUpperIntensity() = !(upperLeftIntensity == 0f && upperRightIntensity == 0f)
}
