/*
 * IntensityState built with the base default, so its intensity starts at -1.
 */
package com.pf.makeupcam.camera

class ZeroIntensity : IntensityState()
