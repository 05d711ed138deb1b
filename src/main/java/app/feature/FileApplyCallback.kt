/*
 * Callbacks a host receives when an applied file, a GUID selection or a reload changes.
 */
package app.feature

interface FileApplyCallback {
    fun onApplyChanged(isApply: Boolean)
    fun onClear()
    fun applyFromFile(path: String, jsonFilePath: String, guid: String): Boolean
    fun onGuidSelected(guid: String)
    fun onReloaded(fromUser: Boolean)
}
