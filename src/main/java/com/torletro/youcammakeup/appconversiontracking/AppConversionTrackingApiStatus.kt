package com.torletro.youcammakeup.appconversiontracking

/**
 * State of the App Conversion Tracking request, as AppConversionTrackingViewModel reports it.
 */
enum class AppConversionTrackingApiStatus { LOADING, ERROR, DONE }
