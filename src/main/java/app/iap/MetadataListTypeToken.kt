package app.iap

import typeref.GenericTypeHolder

/**
 * Keeps the List<String> generic type at runtime for Gson deserialization.
 */
class MetadataListTypeToken : GenericTypeHolder<List<String>>() {
}
