/*
 * Supplies the base AI activity with a fixed entry name and a per-instance engine tag, and runs
 * startup initialization before base creation, first finishing the last recorded activity when the
 * low-RAM check is true.
 */
package com.torletro.youcammakeup.activity.aiActivities

import android.os.Bundle
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.utility.LowMemoryRestriction
import com.torletro.youcammakeup.utility.MagicAvatarHelper
import startup.StartupInitializer

class MagicAvatarActivity : AiBaseActivity() {
    companion object

    private val engineTag = "MAGIC_AVATAR_ENGINE" + nextSequence()
    private var entryName = MagicAvatarHelper.AiEntryName.aiAvatarMain

    override fun getEntryName(): MagicAvatarHelper.AiEntryName {
        return entryName
    }

    override fun getEngineName(): String {
        return engineTag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the earlier activity is finished before this one
        // does its base creation.
        if (LowMemoryRestriction.isLowRam3Gb()) {
            val prevActivity = Globals.getInstance().getLastActivity()
            prevActivity?.finish()
        }
        StartupInitializer.initialize()
        super.onCreate(savedInstanceState)
    }
}
