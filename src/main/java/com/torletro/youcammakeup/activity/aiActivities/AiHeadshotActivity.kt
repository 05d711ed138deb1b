package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import startup.StartupInitializer
import model.loader.BodyTunerModelLoader

class AiHeadshotActivity : AiBaseActivity() {

    override fun getEntryName(): MagicAvatarHelper.AiEntryName = MagicAvatarHelper.AiEntryName.aiHeadshotMain
    /**
     * The suffix from the base class is appended so this engine name stays distinct per the base's
     * rules.
     */
    private val engineKey: String = "AI_HEADSHOT_ENGINE" + AiBaseActivity.nextSequence()

    override fun getEngineName() = engineKey

    override fun onCreate(savedInstanceState: Bundle?) {
        // Startup work must be done before the base onCreate runs. The body tuner model is prepared
        // only after the base setup.
        StartupInitializer.initialize()
        super.onCreate(savedInstanceState)
        BodyTunerModelLoader.prepareModel()
    }

    companion object
}
