/*
 * Gson-mapped region config that reads "animation_export", with -1 as the initial value.
 */
package com.torletro.youcammakeup.utility

import com.google.gson.annotations.SerializedName
import com.pf.common.gson.Gsonlizable

@Gsonlizable
class AnimationExportConfig : RegionConfig() {
    @SerializedName("animation_export") private val animationExport: Int = -1

    fun getAnimationExport() = animationExport
}
