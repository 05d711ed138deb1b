/*
 * Pairs a beauty mode with a display name as a value type whose equality, hash and string form all
 * depend on both fields.
 */
package app.beauty.model

import com.pf.ymk.model.BeautyMode

class CategoryData(
    val beautyMode: BeautyMode,
    val displayName: String
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryData) return false

        if (beautyMode != other.beautyMode) return false
        if (displayName != other.displayName) return false

        return true
    }

    /**
     * Combines the two field hashes with multiplier 31, so objects that are equal always share a
     * hash code.
     */
    override fun hashCode(): Int {
        var result = beautyMode.hashCode()
        result = 31 * result + displayName.hashCode()
        return result
    }

    override fun toString(): String {
        return "CategoryData(beautyMode=$beautyMode, displayName=$displayName)"
    }
}
