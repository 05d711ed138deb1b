/*
 * Holds a fixed list of fifteen beard style keys in a companion object and returns that same list
 * instance to every caller of getBeardStyles.
 */
package com.torletro.youcammakeup.activity.moduletest

class BeardStyles {
    companion object {
        private val BEARD_STYLES: List<String> = listOf(
            "circle", "mustache", "anchor", "goatee", "walrus", "garibaldi",
            "horseshoe", "chin_curtain", "ducktail", "french_fork", "bandholz",
            "long_bandholz", "mutton_chops", "soul_patch", "shave"
        )

        fun getBeardStyles(): List<String> {
            return BEARD_STYLES
        }
    }
}
