/*
 * Open base type with a mutable intensity that is -1 unless a subclass passes another value.
 */
package com.pf.makeupcam.camera

open class IntensityState(var intensity:Int = -1) {

}
