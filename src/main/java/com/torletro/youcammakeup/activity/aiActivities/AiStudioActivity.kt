package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import startup.StartupInitializer

class AiStudioActivity : AiBaseActivity() {
    companion object {}

    /**
     * The appended instance id gives each activity its own engine key, so two open instances never
     * share one.
     */
    private val engineKey = "AI_STUDIO_ENGINE" + nextSequence()

    override fun getEngineName() = engineKey
    override fun getEntryName() = MagicAvatarHelper.AiEntryName.aiStudioMain
    override fun onCreate(savedInstanceState: Bundle?) {
        // Startup work must be done before the base onCreate runs, since that setup may depend on it.
        StartupInitializer.initialize()
        super.onCreate(savedInstanceState)
    }
}
