package app.multilayer

/**
 * Marker annotation with no members.
 */
annotation class Marker
