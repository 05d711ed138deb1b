/*
 * Immutable pair of layer button flags with value equality and a matching hash over both fields;
 * PhotoStatusViewModel fills up from isHighest and down from isLowest.
 */
package app.photoedit.status

class LayerButtonChange(
    val up: Boolean,
    val down: Boolean
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerButtonChange) return false

        if (up != other.up) return false
        if (down != other.down) return false

        return true
    }

    override fun hashCode(): Int {
        var result = up.hashCode()
        result = 31 * result + down.hashCode()
        return result
    }

    override fun toString(): String {
        return "LayerBtnChange(up=$up, down=$down)"
    }
}
