package com.torletro.youcammakeup.camera

import app.network.response.ErrorResponse
import lw.u_2
import qw.h_2

/**
 * A mapper to map a response to <key, response>.
 */
class ResponsePairMapper(private val key: String) : h_2<ErrorResponse, u_2<Pair<String, ErrorResponse>>> {
    /**
     * Tags each response with the fixed key, so merged streams can tell responses apart.
     */
    override fun apply(response: ErrorResponse): u_2<Pair<String, ErrorResponse>> {
        return u_2.H(Pair(key, response))
    }

}
