/*
 * Holds two read-only flags, one for the left side and one for the right.
 */
package com.pf.makeupcam.camera

class EnableSides(val  enableLeft:Boolean, val enableRight:Boolean)
