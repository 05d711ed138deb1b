package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Map<String, String> so the generic arguments are kept past erasure.
 */
class StringMapRequest : TypeCapture<Map<String, String>>()
