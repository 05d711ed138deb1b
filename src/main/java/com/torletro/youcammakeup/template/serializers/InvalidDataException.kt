/*
 * An unchecked exception with only an optional message.
 */
package com.torletro.youcammakeup.template.serializers

class InvalidDataException(message: String?) : RuntimeException(message)
