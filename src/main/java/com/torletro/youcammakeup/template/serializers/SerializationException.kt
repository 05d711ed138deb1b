/*
 * An unchecked exception that carries either the rejected serializer version or a list of
 * unsupported type names. Whichever field the constructor does not receive is set to 0f or an
 * empty list.
 */
package com.torletro.youcammakeup.template.serializers

import com.pf.common.utility.CollectionUtils

class SerializationException : RuntimeException {

    val serializerVersion: Float
    val unsupportedTypes: List<String>

    constructor() : super() {
        // Here 0f means that no serializer version was given.
        serializerVersion = 0f
        unsupportedTypes = emptyList()
    }

    constructor(message: String, serializerVersion: Float) : super(message) {
        this.serializerVersion = serializerVersion
        this.unsupportedTypes = emptyList()
    }

    constructor(message: String, unsupportedTypes: List<String>) : super(message) {
        this.serializerVersion = 0f
        // An empty input list is stored as emptyList() rather than the caller's instance.
        this.unsupportedTypes = if (CollectionUtils.isCollectionEmpty(unsupportedTypes)) emptyList() else unsupportedTypes
    }
}
