/*
 * Callback contract for reporting needed permissions and the denied and granted outcome.
 */
package permission

interface PermissionCallback {
    fun onPermissionsNeeded(needPermissions: List<String>)
    fun onPermissionsResult(deniedPermissions: List<String>, grantedPermissions: List<String>, needPermissions: List<String>)
}
