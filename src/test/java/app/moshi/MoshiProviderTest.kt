/*
 * Checks that MoshiProvider.moshi is one shared instance that reads Kotlin data classes, filling
 * count, which the JSON leaves out, with its default 3.
 */
package app.moshi

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class MoshiProviderTest {
    data class Look(val guid: String, val count: Int = 3)

    @Test
    fun oneSharedMoshiReadsKotlinClassesWithTheirDefaults() {
        assertSame(MoshiProvider.moshi, MoshiProvider.moshi)
        val look = MoshiProvider.moshi.adapter(Look::class.java).fromJson("{\"guid\":\"a\"}")
        assertEquals(Look("a", 3), look)
    }
}
