/*
 * Wraps an optional list of AiAvatarPackData orders that defaults to null.
 */
package com.torletro.youcammakeup.utility.ainotification

import com.pf.common.gson.Gsonlizable

@Gsonlizable
data class GenAIPackOrderJsonModel(
    val list: List<AiAvatarPackData>? = null
)
