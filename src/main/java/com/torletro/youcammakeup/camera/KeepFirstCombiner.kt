package com.torletro.youcammakeup.camera

import io.reactivex.functions.BiFunction

/**
 * Combines two values by keeping the first one.
 */
internal class KeepFirstCombiner internal constructor() : BiFunction<Any, Any, Any> {
    /**
     * o2 is discarded, so only the first value's content survives.
     */
    override fun apply(o1: Any, o2: Any): Any {
        return o1
    }

}
