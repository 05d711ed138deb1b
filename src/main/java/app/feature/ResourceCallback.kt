/*
 * Callbacks for a reset, for checking a GUID's file at a path and for choosing a GUID.
 */
package app.feature

interface ResourceCallback {
    fun onReset()
    fun hasFileForGuid(path: String, guid: String): Boolean
    fun onGuidChosen(guid: String)
}
