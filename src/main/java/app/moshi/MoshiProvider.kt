/*
 * Holds one lazily built Moshi with Kotlin reflection adapters; createMoshi itself returns a new
 * instance on every call.
 */
package app.moshi

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object MoshiProvider {
    private val moshiLazy = lazy { createMoshi() }
    val moshi: Moshi
        get() = moshiLazy.value

    fun createMoshi(): Moshi {
        return Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
    }
}
