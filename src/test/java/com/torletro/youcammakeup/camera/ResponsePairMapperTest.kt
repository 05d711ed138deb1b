/*
 * Checks that ResponsePairMapper pairs a response with the key it was built with, keeping the same
 * response instance, and returns the pair as a single-value stream.
 */
package com.torletro.youcammakeup.camera

import app.network.response.ErrorResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class ResponsePairMapperTest {
    @Test
    fun responseIsTaggedWithTheKey() {
        val response = ErrorResponse()
        // blockingGet waits for the single value that apply returns.
        val pair = ResponsePairMapper("looks").apply(response).blockingGet()
        assertEquals("looks", pair.first)
        assertSame(response, pair.second)
    }
}
