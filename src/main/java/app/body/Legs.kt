/*
 * Pairs two Leg values, each defaulting to three origin points.
 */
package app.body

data class Legs(
    val leg1: Leg = Leg(),
    val leg2: Leg = Leg(),
)
