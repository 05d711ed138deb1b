package com.torletro.youcammakeup.utility

import com.pf.common.gson.Gsonlizable

@Gsonlizable
open class RegionConfig {
    /**
     * Defaults to an empty string when the JSON has no country.
     */
    private val country = ""
}
