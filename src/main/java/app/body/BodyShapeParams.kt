/*
 * Gathers the mutable state of one body-shaping edit and implements EditModel: an identity and
 * type, optional pose and skeleton data, a selection index, and one parameter object per
 * adjustment, each built with defaults so none starts null.
 */
package app.body

import app.imageutil.IntSize
import app.multilayer.state.EditModel
import java.util.UUID

class BodyShapeParams(val uuid: UUID, var type: Long) : EditModel {
    // 姿态
    var pose: BodyTunerControlViewParam? = null

    var mirrored = false

    // 骨架
    var skeleton: IntSize? = null

    var ready = false

    /**
     * Starts at -1, which no zero-based index can equal.
     */
    var selectedIndex = -1
    // 瘦身
    var slimParam = BodyTunerSlimParam()
    // 塑形
    var shape = BodyTunerEnhanceParam()
    var arm = BodyTunerAutoWaistParam()
    var hand = BodyTunerAutoWaistlineParam()
    var face = BodyTunerAutoArmParam()
    var waist = BodyTunerAutoLegParam()
    var leftThigh = AutoBodyShaperParam()
    var rightThigh = AutoBodyShaperParam()
    var crotch = AutoBodyShaperParam()
    var calf = AutoBodyNeckParam()
    var chest = AutoBodyWidthParam()
    var hip = BodyTunerAutoBellyParam()
    var foot = BodyTunerAutoLeanParam()
}
