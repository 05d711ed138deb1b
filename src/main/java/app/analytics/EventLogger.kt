/*
 * Suspending contract for sending a named event with string parameters.
 */
package app.analytics

import java.util.HashMap

interface EventLogger {
    suspend fun logEvent(eventName: String, parameters: HashMap<String, String>)
}
