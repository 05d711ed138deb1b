package app.multilayer

/**
 * Marker interface with no members.
 */
interface Marker
