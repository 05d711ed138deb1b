package com.torletro.youcammakeup.utility

/**
 * The experiment group the AI rooms are told this build belongs to: the group the Flutter host APIs
 * (AiEnhanceHostApi, AiRemovalHostApi, ExpansionHostApi) send.
 */
object ExperimentHelper {
    @JvmStatic
    fun getExperimentGroup(): String = "ymk_en.beta-build-1689674847541"
}
