package com.torletro.youcammakeup.utility.ainotification

import app.context.PfCommon
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AiAvatarPackDataTest {

    @Before
    fun setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication())
    }

    @Test
    fun avatarPackOpensItsHistoryUnderTheHumansKey() {
        // The feature "avatar" gives the key avatar_humans and a link to the aiAvatar action, and
        // the order id is passed through unchanged, [pf] separators included.
        val pack = AiAvatarPackData("o1[pf]u[pf]avatarV3", "done", "avatar")

        assertEquals("avatar_humans", pack.getTypeKey())
        val action = RuntimeEnvironment.getApplication().getString(R.string.aiAvatar)
        assertEquals("ymk://action/$action?history=true&orderId=o1[pf]u[pf]avatarV3", pack.getDeeplink())
    }

    @Test
    fun featureWithoutActionOpensTheHistoryPageOnItsTab() {
        // beauty_agent has no action of its own, so the link goes to the history page and carries
        // the feature as a query parameter ahead of history and orderId.
        val pack = AiAvatarPackData("o2", "done", "beauty_agent")

        val historyPage = RuntimeEnvironment.getApplication().getString(R.string.a_history_page)
        assertEquals("ymk://action/$historyPage?feature=beauty_agent&history=true&orderId=o2", pack.getDeeplink())
    }
}
