/*
 * Builds the Ai_Hairstyle_More_Colors event: a Builder holds an operation, defaulting to click,
 * plus optional category and subcategory, set directly or via fromParameters, and the event's init
 * copies them into a newBaseMap map before finalizeParams.
 */
package com.torletro.youcammakeup.clflurry

class AiHairstyleMoreColorsEvent(builder: Builder) : FlurryBaseEvent("Ai_Hairstyle_More_Colors", "1") {

    init {
        val params = newBaseMap()

        params["operation"] = builder.operation
        builder.category?.let {
            params["ai_hairstyle_category"] = it
        }
        builder.subcategory?.let {
            params["ai_hairstyle_subcategory"] = it
        }
        finalizeParams(params)
    }

    class Builder {
        var operation: String = "click"
        var category: String? = null
        var subcategory: String? = null

        fun build(): AiHairstyleMoreColorsEvent {
            return AiHairstyleMoreColorsEvent(this)
        }

        fun send() {
            build().send()
        }

        fun fromParameters(parameters: Map<String, Any>): Builder {
            // This cast throws if operation is missing or not a String; the optional keys are
            // null-checked, so absent ones keep earlier values.
            operation = parameters["operation"] as String
            if (parameters["ai_hairstyle_category"] != null) {
                category = parameters["ai_hairstyle_category"] as String
            }
            if (parameters["ai_hairstyle_subcategory"] != null) {
                subcategory = parameters["ai_hairstyle_subcategory"] as String
            }
            return this
        }
    }
}
