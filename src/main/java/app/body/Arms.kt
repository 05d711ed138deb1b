package app.body

/**
 * Pairs two Arm values, each defaulting to an Arm of zero points.
 */
data class Arms(val arm1: Arm = Arm(),
                val arm2: Arm = Arm())
