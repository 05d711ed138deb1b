/*
 * Captures the List<String> type so Gson can deserialize cached metadata.
 */
package app.iap

import com.google.gson.reflect.TypeToken as GenericTypeHolder

class MetadataListTypeToken : GenericTypeHolder<List<String>>() {
}
