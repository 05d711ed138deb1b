/*
 * Wraps an org.json JSONObject, given directly or parsed from a JSON string, and reads nested
 * objects by key.
 */
package app.network.response

import org.json.JSONObject

class JsonObjectWrapper(@JvmField val jsonObject: JSONObject) {
    constructor(json: String) : this(JSONObject(json))

    fun getChildObject(name: String): JSONObject {
        // getJSONObject throws JSONException when the key is missing or its value is not an
        // object.
        return jsonObject.getJSONObject(name)
    }

    override fun toString(): String {
        return "${JsonObjectWrapper::class.simpleName}(jsonObject=$jsonObject)"
    }
}
