package com.torletro.youcammakeup.activity.aiActivities

/**
 * Feature name mapping.
 */
object FeatureNameResolver {

    /**
     * Resolves the feature name from the feature type and optional payload.
     *
     * @param feature feature type string
     * @param dic optional map payload (used for "source" key when feature is not a copilot IAP type)
     * @return the resolved feature name
     */
    fun resolveFeatureName(feature: String, dic: Map<String, Any>?): String = when (feature) {
        "copilot_iap_new_chat" -> "beauty_agent_new_chat"
        "copilot_iap_generate" -> "generate_beauty_agent"
        "copilot_iap_limit" -> "photoedit_beauty_agent_limit"
        else -> (dic?.get("source") as? String) ?: "preprocessing_beauty_agent"
    }
}
