/*
 * Packs and unpacks the launch data for IapStoreActivity. createIntent stores a source and
 * optional string log parameters, and getSource and getLogParams read them back with defaults.
 * stringifyLogParams and getSourceFromParams split a loose map into its "source" value and the
 * string-only log parameters.
 */
package com.torletro.youcammakeup.activity

import android.content.Context
import android.content.Intent
import java.util.HashMap

object IapIntentFactory {
    @JvmStatic
    fun stringifyLogParams(dic: Map<String, Any?>?): Map<String, String> {
        // Null input gives an empty map; for example {"source":"a","n":3,"k":null} becomes
        // {"n":"3","k":""}.
        return (dic ?: emptyMap())
            .filterKeys { it != "source" }
            .mapValues { (_, value) -> value?.toString().orEmpty() } // Convert all values to String by obtaining its toString value.
    }

    @JvmStatic
    @JvmOverloads
    fun createIntent(
        context: Context,
        source: String,
        logParams: Map<String, String>
    ): Intent {
        return Intent(context, IapStoreActivity::class.java)
            .putExtra("iap_store_source", source)
            .apply {
                if (logParams.isNotEmpty()) {
                    // Copied into a HashMap so it can travel as a Serializable extra; an empty map
                    // adds no extra at all.
                    putExtra("iap_store_log_params", HashMap(logParams))
                }
            }
    }

    @JvmStatic
    fun getSource(intent: Intent?): String {
        // A missing or empty source falls back to "premium_button".
        return intent?.getStringExtra("iap_store_source")
            ?.takeIf { it.isNotEmpty() }
            ?: "premium_button"
    }

    @JvmStatic
    fun getSourceFromParams(dic: Map<String, Any>?): String? {
        return dic?.get("source") as? String
    }

    @JvmStatic
    fun getLogParams(intent: Intent?): Map<String, String> {
        // An absent extra, or one that is not a HashMap, reads as an empty map.
        return intent?.getSerializableExtra("iap_store_log_params") as? HashMap<String, String>
            ?: emptyMap()
    }
}
