/*
 * Wraps a raw parameter map and reads named entries as trimmed strings, integers or booleans. It
 * returns null whenever a value is missing or cannot be read as the requested type. Instances come
 * only from create, and every named getter delegates to getString, getInt or getBoolean with a
 * fixed key.
 */
package com.torletro.youcammakeup.utility.beautyagent

class EffectParams private constructor(values: Map<String, Any?>) {
    /**
     * Exposed as a plain Java field, it holds the map given to create. getValue reads it without
     * any conversion.
     */
    @JvmField
    val values: Map<String, Any?> = values

    fun getAnFileUri(): String? {
        return this.getString("an_file_uri")
    }

    fun getBbox(): String? {
        return this.getString("bbox")
    }

    fun getCategory(): String? {
        return this.getString("category")
    }

    fun getColor(): String? {
        return this.getString("color")
    }

    fun getGid(): String? {
        return this.getString("gid")
    }

    /**
     * Not clamped, so any integer the map holds comes back as is.
     */
    fun getIntensity(): Int? {
        return this.getInt("intensity")
    }

    fun getMaskPath(): String? {
        return this.getString("maskPath")
    }

    fun getNaviBackTarget(): String? {
        return this.getString("naviBackTarget")
    }

    fun getSid(): String? {
        return this.getString("sid")
    }

    fun getTab(): String? {
        return this.getString("tab")
    }

    fun getTargetImage(): String? {
        return this.getString("target_image")
    }

    fun getTextureGuid(): String? {
        return this.getString("textureGuid")
    }

    fun isDownSize(): Boolean? {
        return this.getBoolean("isDownSize")
    }

    /**
     * Numbers are truncated by toInt, so 3.9 gives 3. Strings are trimmed and must be whole
     * integers: " 42 " gives 42, while "4.5" gives null.
     */
    fun getInt(key: String): Int? {
        val v: Any? = this.values[key]
            ?: return null
        if (v is Number) {
            return v.toInt()
        } else if (v is String) {
            return v.trim().toString().toIntOrNull()
        } else {
            if (v is CharSequence) {
                return v.toString().trim().toString().toIntOrNull()
            } else {
                return null
            }
        }
    }

    /**
     * Only a Boolean, or the strings true and false in any case with spaces around them, is
     * accepted. 1, 0 or "yes" give null.
     */
    fun getBoolean(key: String): Boolean? {
        val v: Any? = this.values[key]
            ?: return null
        if (v is Boolean) {
            return v
        } else if (v is String) {
            val normalized = v.trim().toString().lowercase()
            if (normalized == "true") {
                return true
            } else {
                return if (normalized == "false") false else null
            }
        } else {
            return null
        }
    }

    /**
     * Numbers and Booleans become text through asString. A value that is blank after trimming
     * gives null.
     */
    fun getString(key: String): String? {
        val value = asString(this.values[key])
        if (value != null) {
            val trimmed = value.trim().toString()
            if (trimmed.length > 0) {
                return trimmed
            }
        }
        return null
    }

    fun getValue(key: String): Any? {
        return this.values[key]
    }

    companion object {
        fun create(raw: Map<String, Any?>): EffectParams {
            return EffectParams(raw)
        }

        /**
         * Maps, lists and any other type give null rather than their toString text.
         */
        fun asString(v: Any?): String? {
            return if (v == null) {
                null
            } else if (v is String) {
                v
            } else if (v is CharSequence) {
                v.toString()
            } else {
                if (v is Number || v is Boolean) {
                    v.toString()
                } else {
                    null
                }
            }
        }

    }
}
