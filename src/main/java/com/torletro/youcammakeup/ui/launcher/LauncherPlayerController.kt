package com.torletro.youcammakeup.ui.launcher

import app.context.PfCommon
import com.google.common.base.Optional
import com.pf.common.android.DeviceUtils
import kotlin.math.abs

class LauncherPlayerController {

    companion object {

        // Orders player holders by descending priority
        class PriorityComparator : Comparator<PlayerHolder> {
            override fun compare(a: PlayerHolder, b: PlayerHolder) = b.priority.compareTo(a.priority)
        }
    }

    @Volatile
    var topBarHeight = 0

    @Volatile
    var bottomBarHeight = 0

    /**
     * The pool holds at most one player, so only one holder can play at a time.
     */
    private val resourcePool: ResourcePool<ResourcePool.PoolResource> =
        ResourcePool(LauncherPlayerFactory(PfCommon.getApplicationContext()), 1)
    val playerHolders = mutableListOf<PlayerHolder>()

    fun acquireResource(): Optional<ResourcePool.PoolResource> = resourcePool.acquire()

    fun addPlayerHolder(playerHolder: PlayerHolder) {
        playerHolders.add(playerHolder)
    }

    fun refreshPlayers() {
        var viewCoverage = 0

        // Calculate the visible area of each view on the screen
        playerHolders.forEach {
            viewCoverage = 0
            val location = IntArray(2)
            it.rootView.getLocationOnScreen(location)
            // A location of exactly (0, 0) is treated as not laid out, and the holder ends up with
            // priority 0.
            if (location[0] != 0 || location[1] != 0) {
                // Get screen information
                val screenWidth = DeviceUtils.getScreenWidth()
                val screenHeight = DeviceUtils.getScreenHeight()

                val viewWidth = it.rootView.width
                val viewHeight = it.rootView.height

                // If the view's position is outside the screen, then update the calculation
                var widthRemaining = if ((location[0] + viewWidth) > screenWidth)
                    screenWidth - location[0] else viewWidth
                var heightRemaining = if ((location[1] + viewHeight) > screenHeight)
                    // When the view runs past the bottom edge, the bottom bar height is also
                    // subtracted. For example, with a 2000 px screen, y = 1800 and a 120 px bar,
                    // 80 px remain.
                    screenHeight - location[1] - bottomBarHeight else viewHeight

                // A negative coordinate means the view is partly scrolled off the
                // leading edge of the screen, so only the remaining part counts
                if (location[0] < 0)
                    widthRemaining = location[0] + viewWidth
                if (location[1] < 0)
                    heightRemaining = location[1] + viewHeight - topBarHeight

                // A view needs at least a third of its height visible to count. Coverage is the
                // visible area, for example 1080 × 400 = 432000.
                if (screenWidth > 0 && screenHeight > 0 && viewHeight > 0 &&
                    heightRemaining.toFloat() / viewHeight >= 0.33f
                ) {
                    // Update the priority of the player holder with the coverage
                    viewCoverage = widthRemaining * heightRemaining
                }
            }

            it.priority = viewCoverage
        }

        // Sort the playerHolders by descending priority
        if (playerHolders.size > 1) {
            playerHolders.sortWith(PriorityComparator())
        }

        // Holders at an index below max may keep or get a player, and the rest are paused.
        val max = resourcePool.maxSize
        var count = 0
        var priorityZeroCount = 0

        playerHolders.forEachIndexed { index, holder ->
            if (holder.priority <= 0) holder.pause()
            if (index < max) {
                if (!holder.hasPlayer()) priorityZeroCount++
                else count++
            } else {
                holder.pause()
                if (holder.hasPlayer()) count++
            }
        }

        // Recycle players from the tail when more are held than the pool allows
        var diff = max - count - priorityZeroCount
        if (diff < 0) {
            var recycleCount = 0
            for (holder in playerHolders.reversed()) {
                if (holder.hasPlayer()) {
                    holder.recycle()
                    recycleCount++
                }
                if (recycleCount == abs(diff)) break
            }
        }

        // Only the leading holders with a positive priority start playing
        playerHolders.take(max).filter {
            it.priority > 0
        }.forEach {
            it.play()
        }
    }

    fun pauseAll() {
        playerHolders.forEach {
            it.pause()
        }
    }

    fun releaseResource(resource: ResourcePool.PoolResource) {
        resourcePool.release(resource)
    }

    fun clearPlayerHolders() {
        playerHolders.forEach {
            it.recycle()
        }
        // Each holder is recycled first so its pooled player goes back before the reference is
        // dropped.
        playerHolders.clear()
    }

    fun removePlayerHolder(playerHolder: PlayerHolder) {
        playerHolder.recycle()
        playerHolders.remove(playerHolder)
    }
}
