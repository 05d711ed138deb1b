/*
 * Forwards an event name and its string parameters unchanged to the EventLogger, handing the
 * dispatcher (IO unless one is given) to the UseCase base.
 */
package com.torletro.youcammakeup.domain.minerix

import app.analytics.EventLogger
import com.torletro.youcammakeup.domain.UseCase
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

open class MinerixUseCase(
    private val endpoint: EventLogger,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) : UseCase<HashMap<String, String>, Unit>(dispatcher) {
    override suspend fun execute(eventName: String, parameters: HashMap<String, String>) {
        endpoint.logEvent(eventName, parameters)
    }
}
