/*
 * Checks that LauncherPlayerController gives its one player to the PlayerHolder whose row shows
 * most on screen, and moves the player when that row scrolls away. It also checks that a holder
 * losing the player gets its static image back and frees the player. Each row reports the test's
 * own x and y as its screen position, so a test moves a row by changing those fields and calling
 * refreshPlayers again. Every holder built by holder() registers itself with the controller.
 */
package com.torletro.youcammakeup.ui.launcher

import android.view.View
import android.widget.ImageView
import app.context.PfCommon
import com.google.android.exoplayer2.ui.PlayerView
import com.torletro.youcammakeup.domain.launcher.LauncherViewItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherPlayerControllerTest {

    /**
     * PfCommon gets the application context when the test class is created, before any row, view
     * or holder is built.
     */
    private val context = RuntimeEnvironment.getApplication().also { PfCommon.setContext(it) }

    /** A 300 x 300 launcher row whose on-screen position the test moves. */
    private class Row(context: android.content.Context, var x: Int, var y: Int) : View(context) {
        init {
            // The row is never added to a parent that would lay it out, so it gets its 300 x 300
            // size here.
            layout(0, 0, 300, 300)
        }

        override fun getLocationOnScreen(outLocation: IntArray) {
            outLocation[0] = x
            outLocation[1] = y
        }
    }

    private fun holder(controller: LauncherPlayerController, row: Row) =
        PlayerHolder(LauncherViewItem.FEATURE, row, false, controller).apply {
            setStaticImage(ImageView(context))
            setPlayerView(PlayerView(context))
            controller.addPlayerHolder(this)
        }

    @Test
    fun theOnePlayerGoesToTheMostVisibleRowAndMovesWhenItScrollsAway() {
        val controller = LauncherPlayerController()
        val top = Row(context, 10, 10)
        val bottom = Row(context, 10, 320)
        val first = holder(controller, top)
        val second = holder(controller, bottom)

        // The top row at y 10 takes the player, and the bottom row at y 320 does not.
        controller.refreshPlayers()
        assertTrue(first.hasPlayer())
        assertFalse(second.hasPlayer())

        // The top row scrolls up until less than a third of it shows, and the bottom row comes in.
        top.y = -250
        bottom.y = 60
        // At y -250 only 50 of the top row's 300 px remain, under its 100 px third, while the
        // bottom row at y 60 is fully shown.
        controller.refreshPlayers()

        assertEquals(0, first.priority)
        assertFalse(first.hasPlayer())
        assertTrue(second.hasPlayer())
        // The holder with the player now heads the controller's list.
        assertEquals(second, controller.playerHolders[0])
        controller.clearPlayerHolders()
    }

    @Test
    fun aHolderThatLosesItsPlayerShowsItsStaticImageAgain() {
        val controller = LauncherPlayerController()
        val row = Row(context, 10, 10)
        val image = ImageView(context)
        // The holder's image is swapped for one the test keeps a handle on.
        val holder = holder(controller, row).apply { setStaticImage(image) }
        controller.refreshPlayers()
        // The image is hidden by hand, so the check below shows that removing the holder makes it
        // visible again.
        image.visibility = View.GONE

        controller.removePlayerHolder(holder)

        assertEquals(View.VISIBLE, image.visibility)
        // Once the holder is removed, the player can be acquired again.
        assertTrue(controller.acquireResource().isPresent)
    }
}
