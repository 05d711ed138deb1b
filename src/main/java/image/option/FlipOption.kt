/*
 * Flip option; isNoFlip is true only when neither axis is flipped, which is the default.
 */
package image.option

data class FlipOption(val horizontal: Boolean = false, val vertical: Boolean = false) : ImageOption {
    val isNoFlip: Boolean get() = !horizontal && !vertical
}
