/*
 * Wraps a two-level prices map that has no accessor here.
 */
package app.network.response

import com.pf.common.gson.Gsonlizable

@Gsonlizable
class PriceResponse{
    private val prices:Map<String,Map<String,Any>> = emptyMap()
}
