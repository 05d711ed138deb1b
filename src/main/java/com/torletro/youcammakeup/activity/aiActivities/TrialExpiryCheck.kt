/*
 * Counts zero or negative remaining trial days as expired.
 */
package com.torletro.youcammakeup.activity.aiActivities

fun isExpired(trialDays: Int) = trialDays <= 0
