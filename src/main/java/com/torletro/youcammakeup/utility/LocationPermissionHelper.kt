/*
 * Central checks for location permissions, with rules that change at API 31. On API 31 and later,
 * approximate (coarse) location counts as a grant on its own. Earlier versions count only fine
 * location. Every check reads the live grant state through the app context, so the results can
 * change between calls as the user grants or revokes access.
 */
package com.torletro.youcammakeup.utility

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.context.PfCommon
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

object LocationPermissionHelper {
    @JvmField
    val isApi31OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    private val locationPermissions = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Built once when the object loads. On API 31 and later the first list holds coarse and the
     * second holds fine. On earlier versions the first list holds fine and the second is empty.
     */
    private val permissionGroups =
        if (isApi31OrLater)
            Pair(
                listOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                listOf(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        else Pair(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION),
            emptyList()
        )

    @JvmStatic
    fun getRequiredPermissions(): List<String> =
        if (isApi31OrLater) {
            if ((!hasFineLocationPermission() && !hasCoarseLocationPermission())) locationPermissions
            else emptyList()
        } else {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }

    @JvmStatic
    fun getPermissionGroups(): Pair<List<String>, List<String>> =
        permissionGroups

    @JvmStatic
    fun hasCoarseLocationPermission() =
        ContextCompat.checkSelfPermission(PfCommon.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasFineLocationPermission() =
        ContextCompat.checkSelfPermission(PfCommon.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun hasLocationPermission() =
        isAnyLocationPermissionGranted(locationPermissions)

    /**
     * Coarse counts only on API 31 and later, and only when it is in the list. For example,
     * [COARSE] on API 30 returns false even if coarse is granted.
     */
    @JvmStatic
    fun isAnyLocationPermissionGranted(permissions: Collection<String>) =
        (isApi31OrLater && permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && hasCoarseLocationPermission()) ||
                (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && hasFineLocationPermission())

    /**
     * Below API 31 this reduces to "fine is listed and not granted". On API 31 and later, both
     * coarse and fine must be listed and not granted, so [FINE] alone returns false.
     */
    @JvmStatic
    fun isLocationPermissionDenied(permissions: Collection<String>) =
        (!isApi31OrLater || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION) && !hasCoarseLocationPermission()) and
                ((permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION) && !hasFineLocationPermission()))
}
