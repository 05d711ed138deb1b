/*
 * The private constructor means only classes nested inside it, such as Sentinel, can extend it,
 * and each one starts with intensity -1000.
 */
package com.pf.makeupcam.camera

abstract class UnsetIntensity private constructor() : IntensityState(-1000) {

    class Sentinel : UnsetIntensity() {
    }
}
