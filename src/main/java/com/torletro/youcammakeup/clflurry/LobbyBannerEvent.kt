/*
 * Creates a lobby promote banner event and, when a map is given, copies its entries into the
 * event's parameters.
 */
package com.torletro.youcammakeup.clflurry

class LobbyBannerEvent : FlurryBaseEvent("YMK_Lobby_Promote_Banner", "1") {

    companion object {
        @JvmStatic
        fun create(map: HashMap<String, String>?): LobbyBannerEvent {
            val event = LobbyBannerEvent()
            // A null map skips newBaseMap and finalizeParams, so the event is returned with no
            // parameters set here.
            map?.let {
                val params = event.newBaseMap()
                params.putAll(it)
                event.finalizeParams(params)
            }
            return event
        }
    }
}
