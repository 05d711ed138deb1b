package com.torletro.youcammakeup.kernelctrl.dataeditcenter

class CombinedMakeupState : AbstractMakeupState {
    constructor(): super()

    constructor(makeupState: AbstractMakeupState) : super(makeupState)

    companion object {
        /**
         * Combine a camera state with a edit state to a new configuration object.
         */
        @JvmStatic
        fun combineStates(cameraState: CombinedMakeupState, editState: CombinedMakeupState): CombinedMakeupState {
            val combined = CombinedMakeupState(cameraState)
            AbstractMakeupState.mergeStates(combined, editState)
            return combined
        }
    }
}
