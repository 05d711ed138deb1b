package com.torletro.youcammakeup.activity.aiActivities;

/**
 * Holds no members.
 */
public final class AiActivityConstantsB {
}
