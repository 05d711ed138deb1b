/*
 * Turns a look's per-feature generator data into the XML serializers that write the template,
 * along with the version the template needs. FACTORIES maps each supported BeautyMode to a
 * function that builds that feature's candidate serializers from its ProcessGeneratorData.
 * selectSerializers runs the matching factory for each entry of the input map and removes null
 * candidates. It passes the rest to SerializerFactory2.selectSerializer together with
 * maxAllowedVersion, then pairs the chosen serializers with their highest strength. The table is
 * the only state; it is built once and only read.
 */
package com.torletro.youcammakeup.template.serializers

import app.export.XmlSerializable
import beldabex.EyeDistanceSteps
import beldabex.EyeEnlargeSteps
import beldabex.EyeHeightSteps
import beldabex.EyeInnerCornerLeftSteps
import beldabex.EyeInnerCornerRightSteps
import beldabex.EyeInnerCornerSteps
import beldabex.EyeOuterCornerLeftSteps
import beldabex.EyeOuterCornerRightSteps
import beldabex.EyeOuterCornerSteps
import beldabex.EyePositionLeftSteps
import beldabex.EyePositionRightSteps
import beldabex.EyeSlantSteps
import beldabex.EyeTailLeftSteps
import beldabex.EyeTailRightSteps
import beldabex.EyeTailSteps
import beldabex.EyeWidthSteps
import braratia.ChinLengthFactory
import braratia.ChinReshapeFactory
import braratia.ChinReshapeLeftFactory
import braratia.ChinReshapeRightFactory
import braratia.FaceCheekFactory
import braratia.FaceReshaperFactory
import braratia.FaceReshaperRightFactory
import braratia.FaceShapeFactory
import braratia.FaceShortenFactory
import braratia.FaceTempleLeftFactory
import braratia.FaceTempleRightFactory
import braratia.JawShapeFactory
import braratia.VShapeFaceFactory
import braratia.VShapeFaceRightFactory
import app.template.lip.LipHeightLowerProvider
import app.template.lip.LipHeightProvider
import app.template.lip.LipHeightUpperProvider
import app.template.lip.LipPeakProvider
import app.template.lip.LipReshapeProvider
import app.template.lip.LipWidthProvider
import app.template.serializer.EffectSerializerFactory
import com.pf.ymk.model.BeautyMode
import com.torletro.youcammakeup.template.TemplateUtils.ProcessGeneratorData

/**
 * Hands each feature of a look to the factory of its serializers, and picks one serializer per feature.
 */
object SerializerFactory {
    /**
     * Eye modes build through Steps.create, chin and face modes through createGenerators, lip
     * modes through Provider.create, and COLOR_EFFECT through EffectSerializerFactory. A mode
     * missing from this map is skipped by selectSerializers without any error, so a new feature
     * only reaches the template once it has an entry here. Factories may return null elements;
     * they are removed before a serializer is chosen.
     */
    private val FACTORIES: Map<BeautyMode, (ProcessGeneratorData) -> List<XmlSerializable?>> = mapOf(
        BeautyMode.EYE_DISTANCE to EyeDistanceSteps::create,
        BeautyMode.EYE_ENLARGER to EyeEnlargeSteps::create,
        BeautyMode.EYE_HEIGHT to EyeHeightSteps::create,
        BeautyMode.EYE_INNER to EyeInnerCornerSteps::create,
        BeautyMode.EYE_INNER_LEFT to EyeInnerCornerLeftSteps::create,
        BeautyMode.EYE_INNER_RIGHT to EyeInnerCornerRightSteps::create,
        BeautyMode.EYE_OUTER to EyeOuterCornerSteps::create,
        BeautyMode.EYE_OUTER_LEFT to EyeOuterCornerLeftSteps::create,
        BeautyMode.EYE_OUTER_RIGHT to EyeOuterCornerRightSteps::create,
        BeautyMode.EYE_POSITION_LEFT to EyePositionLeftSteps::create,
        BeautyMode.EYE_POSITION_RIGHT to EyePositionRightSteps::create,
        BeautyMode.EYE_SLANT to EyeSlantSteps::create,
        BeautyMode.EYE_TAIL to EyeTailSteps::create,
        BeautyMode.EYE_TAIL_LEFT to EyeTailLeftSteps::create,
        BeautyMode.EYE_TAIL_RIGHT to EyeTailRightSteps::create,
        BeautyMode.EYE_WIDTH to EyeWidthSteps::create,
        BeautyMode.CHIN_LENGTH to ChinLengthFactory::createGenerators,
        BeautyMode.CHIN_RESHAPE to ChinReshapeFactory::createGenerators,
        BeautyMode.CHIN_RESHAPE_LEFT to ChinReshapeLeftFactory::createGenerators,
        BeautyMode.CHIN_RESHAPE_RIGHT to ChinReshapeRightFactory::createGenerators,
        BeautyMode.FACE_CHEEKBONE to FaceCheekFactory::createGenerators,
        BeautyMode.FACE_JAW to JawShapeFactory::createGenerators,
        BeautyMode.FACE_TEMPLE to FaceShapeFactory::createGenerators,
        BeautyMode.FACE_RESHAPE to FaceReshaperFactory::createGenerators,
        BeautyMode.FACE_RESHAPE_RIGHT to FaceReshaperRightFactory::createGenerators,
        BeautyMode.FACE_SHORTEN to FaceShortenFactory::createGenerators,
        BeautyMode.FACE_TEMPLE_LEFT to FaceTempleLeftFactory::createGenerators,
        BeautyMode.FACE_TEMPLE_RIGHT to FaceTempleRightFactory::createGenerators,
        BeautyMode.V_SHAPE_FACE to VShapeFaceFactory::createGenerators,
        BeautyMode.V_SHAPE_FACE_RIGHT to VShapeFaceRightFactory::createGenerators,
        BeautyMode.LIP_HEIGHT to LipHeightProvider::create,
        BeautyMode.LIP_HEIGHT_LOWER to LipHeightLowerProvider::create,
        BeautyMode.LIP_HEIGHT_UPPER to LipHeightUpperProvider::create,
        BeautyMode.LIP_PEAK to LipPeakProvider::create,
        BeautyMode.LIP_SIZE to LipReshapeProvider::create,
        BeautyMode.LIP_WIDTH to LipWidthProvider::create,
        BeautyMode.COLOR_EFFECT to EffectSerializerFactory::createSerializers,
    )

    /**
     * One serializer for each feature that has a factory, and the makeup version the template needs:
     * the highest version among them. Throws SerializationException where a feature's serializer is
     * newer than maxAllowedVersion.
     */
    @JvmStatic
    fun selectSerializers(typeToProcessGeneratorDataMap: Map<BeautyMode, ProcessGeneratorData>, maxAllowedVersion: Float): Pair<Float, List<XmlSerializable>> {
        // For a type with no factory, ?.let yields null and mapNotNull drops it. The result
        // follows the input map's iteration order, with at most one serializer per entry. For
        // example, a map holding EYE_WIDTH and a mode absent from FACTORIES gives a one-element
        // list built from EyeWidthSteps.create.
        val serializers = typeToProcessGeneratorDataMap.mapNotNull { (type, data) ->
            FACTORIES[type]?.let { SerializerFactory2.selectSerializer(it(data).filterNotNull(), maxAllowedVersion) }
        }
        // The first value is the largest strength among the chosen serializers, or 0f when none
        // were chosen. For example, strengths 1.0 and 2.5 give the pair (2.5, both serializers),
        // and an empty input map gives (0f, empty list).
        return Pair(serializers.maxOfOrNull { it.strength } ?: 0f, serializers)
    }
}
