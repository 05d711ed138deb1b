/*
 * Tests how BodyTunerAutoArmParam spreads one intensity over four arm values (upper and forearm,
 * left and right) and how the side setting decides which of them an update changes. It also checks
 * that mixed sides for upper arm and forearm are treated as OVERALL.
 */
package app.body

import com.torletro.youperfect.widgetpool.bodyTuner.record.struct.BodyTunerArmAdjustSide
import org.junit.Assert.assertEquals
import org.junit.Test

class BodyTunerAutoArmParamTest {

    @Test
    fun sharedIntensitySpreadsToLimbsAndSideSwitchSyncsThem() {
        // A freshly made set of body shape params starts with the upper arm side at OVERALL.
        val param = BodyShapeParams(java.util.UUID.randomUUID(), 0L).face
        assertEquals(BodyTunerArmAdjustSide.OVERALL, param.upperArmSide)

        // Given only intensity 0.4, every limb value starts at 0.4.
        val spread = BodyTunerAutoArmParam(intensity = 0.4f)
        assertEquals(0.4f, spread.foreRightIntensity, 0f)

        // With LEFT set, updating to 0.9 changes the left values only; the right ones keep 0.4.
        spread.setBothSides(BodyTunerArmAdjustSide.LEFT)
        spread.updateIntensity(0.9f)
        assertEquals(0.9f, spread.upperLeftIntensity, 0f)
        assertEquals(0.4f, spread.upperRightIntensity, 0f)

        // Back to OVERALL: the left side's values are copied to the right.
        spread.setBothSides(BodyTunerArmAdjustSide.OVERALL)
        assertEquals(0.9f, spread.upperRightIntensity, 0f)
        assertEquals(0.9f, spread.foreRightIntensity, 0f)
    }

    @Test
    fun limbValuesGivenAreKeptAndMixedSidesCountAsOverall() {
        // Once a limb value is passed, the limbs not passed come out as 0 rather than the shared
        // 0.4.
        val param = BodyTunerAutoArmParam(intensity = 0.4f, upperLeftIntensity = 0.1f)
        assertEquals(0f, param.foreLeftIntensity, 0f)

        param.assignUpperArmSide(BodyTunerArmAdjustSide.RIGHT)
        param.assignForearmSide(BodyTunerArmAdjustSide.LEFT)
        // Upper arm RIGHT and forearm LEFT disagree, so the effective side is OVERALL and the next
        // update reaches all four values, as shown by 0.6 on both upperLeft and foreRight.
        assertEquals(BodyTunerArmAdjustSide.OVERALL, param.getEffectiveUpperArmSide())
        param.updateIntensity(0.6f)
        assertEquals(0.6f, param.upperLeftIntensity, 0f)
        assertEquals(0.6f, param.foreRightIntensity, 0f)
    }
}
