package com.torletro.youcammakeup.kernelctrl.networktaskmanager.requests

import typeref.TypeCapture

/**
 * Captures Any as the target type, so the signal stays untyped.
 */
class ObjectSignalRequest : TypeCapture<Any>()
