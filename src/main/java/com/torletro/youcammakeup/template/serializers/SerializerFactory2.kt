/*
 * Picks the first enabled serializer from a list, throws if that one exceeds the version cap, and
 * otherwise falls back to the last entry.
 */
package com.torletro.youcammakeup.template.serializers

import app.export.XmlSerializable
import kotlin.jvm.JvmStatic

class SerializerFactory2 {
    companion object Selector {
        @JvmStatic
        fun selectSerializer(serializers: List<XmlSerializable>, maxAllowedVersion: Float) = serializers.find {
            it.isEnabled.also { enabled ->
                if (!enabled) {
                    return@find false
                }

                if (!(it.strength <= maxAllowedVersion)) {
                    throw SerializationException("Serializer ${it.name} version ${it.strength} above maximum allowed version: $maxAllowedVersion.", it.strength)
                }
            }
        }.let {
            it ?: serializers.last()
        }
    }
}
