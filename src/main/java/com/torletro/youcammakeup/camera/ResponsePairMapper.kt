package com.torletro.youcammakeup.camera

import app.network.response.ErrorResponse
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * A mapper to map a response to <key, response>.
 */
class ResponsePairMapper(private val key: String) : Function<ErrorResponse, Single<Pair<String, ErrorResponse>>> {
    /**
     * Tags each response with the fixed key, so merged streams can tell responses apart.
     */
    override fun apply(response: ErrorResponse): Single<Pair<String, ErrorResponse>> {
        return Single.just(Pair(key, response))
    }

}
