/*
 * Pool factory that returns a new LauncherExoPlayer on each create call, each one built from the
 * stored context.
 */
package com.torletro.youcammakeup.ui.launcher

import android.content.Context
import com.torletro.youcammakeup.ui.launcher.ResourcePool.PoolResource
import com.torletro.youcammakeup.ui.launcher.ResourcePool.ResourceFactory

class LauncherPlayerFactory(private val appContext: Context) : ResourceFactory<PoolResource> {
    override fun create(): PoolResource {
        return LauncherExoPlayer(appContext)
    }
}
