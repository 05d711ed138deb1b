/*
 * Checks UseCase.safeExecute with a use case that returns the length of its string parameter,
 * throws one fixed exception for "fail" and returns null for null. A value must come back as a
 * succeeded result, a throw as an ErrorResult holding the thrown exception, and null as a result
 * that is not succeeded.
 */
package com.torletro.youcammakeup.domain

import com.torletro.youcammakeup.utility.DataResult
import com.torletro.youcammakeup.utility.isSucceeded
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UseCaseTest {

    private val failure = IllegalStateException("offline")

    /**
     * Dispatchers.Unconfined starts execute on the calling thread, so runBlocking alone is enough
     * to drive it.
     */
    private val length = object : UseCase<String?, Int?>(Dispatchers.Unconfined) {
        override suspend fun execute(eventName: String, parameters: String?): Int? {
            if (parameters == "fail") throw failure
            return parameters?.length
        }
    }

    @Test
    fun safeExecuteWrapsTheResultOrTheException() = runBlocking {
        val success = length.safeExecute("event", "abc")
        assertTrue(success.isSucceeded)
        assertEquals(3, success.data)

        val error = length.safeExecute("event", "fail")
        assertFalse(error.isSucceeded)
        // assertSame requires the very exception that was thrown, not a wrapper or a copy.
        assertSame(failure, (error as DataResult.ErrorResult).exception)
    }

    @Test
    fun successWithoutDataIsNotSucceeded() = runBlocking {
        // Nothing is thrown here, yet a null from execute must still give a result whose
        // isSucceeded is false.
        assertFalse(length.safeExecute("event", null).isSucceeded)
    }
}
