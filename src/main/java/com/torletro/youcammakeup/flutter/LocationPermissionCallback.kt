package com.torletro.youcammakeup.flutter

import app.permissions.PermissionRequest

internal class LocationPermissionCallback(
    permissionRequest: PermissionRequest,
    private val api: SettingsHostApi
) : PermissionRequest.PermissionCallback(permissionRequest) {
    /**
     * Records the grant before refreshing so the refreshed location state reflects it.
     */
    override fun onGranted() {
        setLocationPermissionGranted(api, true)
        refreshLocationState(api)
    }

    /**
     * Keeps the base retry behaviour, then marks the permission as not granted and refreshes.
     */
    override fun requestAgain() {
        super.requestAgain()
        setLocationPermissionGranted(api, false)
        refreshLocationState(api)
    }
}
