package app.imageutil

/** The text as a float, or the default when it is null or not a number. */
fun parseFloatOrDefault(text: String?, default: Float): Float = text?.trim()?.toFloatOrNull() ?: default
