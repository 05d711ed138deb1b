/*
 * Exposes one shared PelneVelRepository instance, reachable through this object's name.
 */
package com.torletro.youcammakeup.unit.pelnevel

object PelneVelAdUnitItem : PelneVelRepository()
