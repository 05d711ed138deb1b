package com.renvivel.signup

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

// Observer backed by a Kotlin function; equality follows the wrapped function.
class TypedFunctionObserver<T>(private val function: (T) -> Unit) : Observer<T>, FunctionAdapter {
    override fun onChanged(value: T) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        // Equal to any observer adapter wrapping the same function, so the LiveData observer
        // lookup for removal or duplicates treats such wrappers as one.
        return this === other || (other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate)
    }

    override fun hashCode(): Int {
        // Hashes by the wrapped function to stay consistent with equals.
        return function.hashCode()
    }
}
