package com.torletro.youcammakeup.utility

import com.pf.common.gson.Gsonlizable

@Gsonlizable
open class RegionConfig {
    /**
     * Defaults to an empty string when the JSON has no country.
     */
    private val country = ""

    companion object {
        /**
         * Whether the signed-in account's country comes before the SIM's. No setting names it, so it
         * is off: NetworkManager asks the account only when told to ignore the SIM.
         */
        @JvmStatic
        fun isAccountCountryEnabled(): Boolean = false
    }
}
