/*
 * Subclasses TypeToken so the generic type Set<Long> stays readable at runtime despite erasure.
 */
package com.torletro.youcammakeup.unit.pelnevel

import com.google.common.reflect.TypeToken

class PelneVelUnitCompanionGetNewCategoryIds1: TypeToken<Set<Long>>()
