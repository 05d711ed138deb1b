package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import startup.StartupInitializer

class AiFashionActivity : AiBaseActivity() {
    /**
     * The engine key gets a suffix from nextSequence so this activity's engine name can differ
     * from others built on the same prefix.
     */
    private val engineKey = "AI_FASHION_ENGINE${nextSequence()}"
    override fun getEntryName(): MagicAvatarHelper.AiEntryName = MagicAvatarHelper.AiEntryName.aiFashionMain

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preloading runs before super.onCreate so it is done before the base activity's setup
        // starts.
        StartupInitializer.initialize()
        super.onCreate(savedInstanceState)
    }

    override fun getEngineName() = engineKey

    companion object
}
