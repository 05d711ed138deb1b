package com.torletro.youcammakeup.utility.beautyagent

import io.flutter.embedding.engine.FlutterEngine

/**
 * The Flutter engines that run the beauty agent page: the page registers its engine once its
 * handlers are bound and unregisters it when it unbinds them.
 */
object BeautyAgentEngineRegistry {
    private val engines: MutableSet<FlutterEngine> = LinkedHashSet()

    @Synchronized
    fun register(engine: FlutterEngine) {
        engines.add(engine)
    }

    @Synchronized
    fun unregister(engine: FlutterEngine) {
        engines.remove(engine)
    }
}
