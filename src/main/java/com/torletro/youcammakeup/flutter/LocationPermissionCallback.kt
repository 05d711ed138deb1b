/*
 * Ties the location permission result to developer mode: a grant turns it on, asking again turns
 * it off, and both then refresh the settings state.
 */
package com.torletro.youcammakeup.flutter

import app.permissions.PermissionRequest

internal class LocationPermissionCallback(
    permissionRequest: PermissionRequest,
    private val api: SettingsHostApi
) : PermissionRequest.PermissionCallback(permissionRequest) {
    override fun onGranted() {
        // The flag is set before the refresh so that the refreshed state reflects it.
        api.setDeveloperMode(true)
        api.refreshSettingsState()
    }

    override fun requestAgain() {
        super.requestAgain()
        api.setDeveloperMode(false)
        api.refreshSettingsState()
    }
}
